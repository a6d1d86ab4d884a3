package my.com.elnefen.SSMobileAndroidUtilEngine.logging.core;

/**
 * An output of DispatchingLogger. level is one of DispatchingLogger's tags ("e", "w", "i", "d", "v").
 */
interface LogHandler {

	void write(String level, String tag, String message, Throwable tn);
}
