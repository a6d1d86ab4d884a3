package my.com.elnefen.SSMobileAndroidUtilEngine.logging;

import android.content.Context;

import my.com.elnefen.SSMobileAndroidUtilEngine.logging.core.DispatchingLogger;
import my.com.elnefen.SSMobileUtilEngine.logging.Logger;

/**
 * Hands out DispatchingLoggers with the level and outputs set by AndroidUtilAPI.init. With both
 * outputs off the logger has level 0, so every level is disabled and nothing is written.
 */
public final class AndroidLoggerFactory {

	private static Context appContext = null;
	private static int level = 0;
	private static boolean logcat = false;
	private static boolean file = false;

	private AndroidLoggerFactory() {
	}

	public static void configure(Context context, int logLevel, boolean logcatOutput, boolean fileOutput) {
		appContext = context;
		level = logLevel;
		logcat = logcatOutput;
		file = fileOutput;
	}

	public static Logger getLogger(String identifier, AndroidLoggerType type) {
		boolean enabled = logcat || file;
		return new DispatchingLogger(enabled ? level : 0, identifier, logcat || !enabled, file, appContext);
	}

	public static Logger getCoreLogger(Class<?> owner) {
		return getLogger(owner.getSimpleName(), AndroidLoggerType.CoreLogger);
	}
}
