package my.com.elnefen.SSMobileAndroidUtilEngine.js;

import android.content.Context;

/**
 * A check digit validation run by a script.
 */
public abstract class CheckDigit {

    public abstract void syncCheckDigitScript(Context context, CheckDigitListener listener);

    public abstract void loadJS(Context context, CheckDigitListener listener, String js);

    public abstract CheckDigitResponse check(String data);
}
