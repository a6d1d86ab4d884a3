package my.com.elnefen.SSMobileUtilEngine.logging;

/**
 * Levelled logging; each message is a String.format template with its arguments.
 */
public interface Logger {

	void debug(String message, Object... args);

	void error(String message, Object... args);

	void error(Throwable tn, String message, Object... args);

	void info(String message, Object... args);

	void verbose(String message, Object... args);

	void warning(String message, Object... args);

	boolean isDebugEnabled();

	boolean isErrorEnabled();

	boolean isInfoEnabled();

	boolean isVerboseEnabled();

	boolean isWarningEnabled();
}
