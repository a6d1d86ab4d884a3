package my.com.elnefen.SSMobileAndroidUtilEngine.js.engine;

import android.os.AsyncTask;
import android.util.Log;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

public final class ScriptEngine {
    private static HashMap<String, ScriptEngine> namedInstances = new HashMap<String, ScriptEngine>();
    private static final String DEFAULT_SCRIPT = "jscore.js";

    private String url;
    private String fileName;
    private String name = null;

    private org.mozilla.javascript.Context context;
    private Scriptable scope;

    private String formatResult(String error, long time) {
        if (error == null) {
            error = "";
        }
        return "<err>" + error + "</err>" + "<time>" + String.valueOf(time) + "</time>";
    }

    private ScriptEngine() {
        initEngine();
    }

    public static ScriptEngine createDefault() {
        return ScriptEngine.createNamed(null);
    }

    public static ScriptEngine createNamed(String name) {
        ScriptEngine scriptEngine = new ScriptEngine();
        scriptEngine.name = name;
        if (name != null) {
            ScriptEngine.namedInstances.put(name, scriptEngine);
        }
        return scriptEngine;
    }

    public static ScriptEngine obtain(String name) {
        if (name == null) {
            return ScriptEngine.createDefault();
        }
        else {
            ScriptEngine retVal = ScriptEngine.namedInstances.get(name);
            if (retVal == null) {
                retVal = ScriptEngine.createNamed(name);
            }
            return retVal;
        }
    }

    private void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private String passThrough(String snippet) {
        return snippet;
    }

    public String evaluateRawResource(android.content.Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        return this.evaluateStream(inputStream);
    }

    public String evaluateStream(InputStream inputStream) {
        String error = null;
        long time = System.currentTimeMillis();

        try {
            Reader reader = new InputStreamReader(inputStream);
            this.context.evaluateReader(this.scope, reader, "<cmd>", 1, null);
        }
        catch (Exception e) {
            error = e.getMessage();
        }
        finally {
            time = System.currentTimeMillis() - time;
        }
        return formatResult(error, time);
    }

    public void loadScriptFromUrl(final android.content.Context context, final String url) {
        this.url = url;

        new AsyncTask<Void, Integer, Boolean>() {

            private InputStream input;

            private void downloadScript(android.content.Context context) throws Exception {
                HttpURLConnection httpConnection = null;
                InputStream input = null;
                FileOutputStream output = null;
                int loadTryCount = 3;
                boolean loadSuccessful = false;
                boolean retry = true;
                while (retry && loadTryCount-- > 0) {
                    retry = false;
                    try {
                        URL urlConnect = new URL(ScriptEngine.this.url);
                        httpConnection = (HttpURLConnection) urlConnect.openConnection();
                        httpConnection.connect();

                        if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            break;
                        }

                        int startIndex = ScriptEngine.this.url.lastIndexOf("/") + 1;
                        int endIndex = ScriptEngine.this.url.lastIndexOf("?");
                        if (endIndex < startIndex) {
                            endIndex = ScriptEngine.this.url.length();
                        }
                        String ssFileName = ScriptEngine.this.url.substring(startIndex, endIndex);
                        ScriptEngine.this.setFileName(ssFileName);

                        byte[] data = new byte[4096];
                        int readCount;
                        input = httpConnection.getInputStream();
                        output = context.openFileOutput(ScriptEngine.this.fileName, android.content.Context.MODE_PRIVATE);

                        while ((readCount = input.read(data)) > 0) {
                            output.write(data, 0, readCount);
                        }
                        output.flush();

                        loadSuccessful = true;
                    }
                    catch (EOFException e) {
                        retry = true;
                    }
                    catch (MalformedURLException e) {
                        break;
                    }
                    finally {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                        if (httpConnection != null) {
                            httpConnection.disconnect();
                        }
                    }
                }

                if (!loadSuccessful) {
                    throw new Exception("Load URL Fail");
                }
            }

            private InputStream openScript(android.content.Context context) throws FileNotFoundException {
                return context.openFileInput(ScriptEngine.this.fileName);
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                boolean successful;
                try {
                    downloadScript(context);
                    successful = true;
                }
                catch (Exception e) {
                    successful = false;
                    Log.i("JSCore", e.getMessage());
                }
                return successful;
            }

            @Override
            protected void onPostExecute(Boolean successful) {
                try {
                    this.input = openScript(context);
                    evaluateStream(this.input);
                    if (successful) {
                        Log.i("JSCore", "value = " + getValue("value").toString());
                    }
                    else {
                        Log.i("JSCore", "FAIL");
                    }
                }
                catch (Exception e) {
                }
            }
        }.execute();
    }

    public String loadScriptFile(android.content.Context context, String fileName) throws FileNotFoundException {
        InputStream inputStream = context.openFileInput(fileName);
        return this.evaluateStream(inputStream);
    }

    public void initEngine() {
        if (this.context != null) {
            org.mozilla.javascript.Context.exit();
        }

        this.setFileName(ScriptEngine.DEFAULT_SCRIPT);
        this.context = org.mozilla.javascript.Context.enter();
        this.scope = this.context.initStandardObjects();
        this.context.setOptimizationLevel(-1);
    }

    public ScriptValue evaluate(String code) {
        Object result = null;
        try {
            result = this.context.evaluateString(this.scope, code, "<cmd>", 1, null);
        }
        catch (Exception ignored) {
        }

        // A null or NOT_FOUND result yields no value.
        return result == null || result == Scriptable.NOT_FOUND ? null : new ScriptValue(result);
    }

    public void release() {
        if (this.name != null) {
            ScriptEngine.namedInstances.remove(this.name);
        }
        if (this.context != null) {
            org.mozilla.javascript.Context.exit();
        }
    }

    public ScriptValue getValue(String name) {
        Object result = this.scope.get(name, this.scope);
        return new ScriptValue(result);
    }
}
