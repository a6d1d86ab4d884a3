package my.com.elnefen.SSMobileAndroidUtilEngine.js.engine;

import android.content.Context;

import my.com.elnefen.SSMobileAndroidUtilEngine.js.CheckDigit;
import my.com.elnefen.SSMobileAndroidUtilEngine.js.CheckDigitListener;
import my.com.elnefen.SSMobileAndroidUtilEngine.js.CheckDigitResponse;
import my.com.elnefen.SSMobileAndroidUtilEngine.logging.AndroidLoggerFactory;
import my.com.elnefen.SSMobileUtilEngine.logging.Logger;

public final class JsCheckDigit extends CheckDigit {
    private static final String TAG = "JSCORE_TAG_CHECK_DIGIT";
    private static final String SCRIPT_FILE = TAG + ".js";
    private static final Logger logger = AndroidLoggerFactory.getCoreLogger(JsCheckDigit.class);

    private boolean loaded = false;

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c < 0x20 || c == (char) 0x2028 || c == (char) 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void syncCheckDigitScript(Context context, CheckDigitListener listener) {

    }

    @Override
    public void loadJS(Context context, CheckDigitListener listener, String js) {

    }

    @Override
    public CheckDigitResponse check(String data) {
        if (!this.loaded) {
            return new CheckDigitResponse(true);
        }

        ScriptEngine engine = ScriptEngine.obtain(TAG);
        String checkStr = "nativeCheckDigitAPI.check(1, '%1');";
        checkStr = checkStr.replace("%1", data == null ? "" : escapeJsString(data));
        if (logger.isInfoEnabled())
            logger.info("Javascript for check = %s", checkStr);
        ScriptValue scriptValue = engine.evaluate(checkStr);
        CheckDigitResponse response = new CheckDigitResponse();

        if (scriptValue != null) {
            response.setValid(scriptValue.booleanValue());
            if (!scriptValue.booleanValue()) {
                scriptValue = engine.evaluate("nativeCheckDigitAPI.getErrorMessage();");
                if ((scriptValue == null) || (scriptValue.toString() == null) || (!(scriptValue.toString().length() > 0))) {
                    response.setErrorMessage("Invalid Javascript");
                }
                else {
                    response.setErrorMessage(scriptValue.toString());
                }
            }
        }
        else {
            response.setValid(false);
            response.setErrorMessage("Invalid Javascript");
        }

        return response;
    }
}
