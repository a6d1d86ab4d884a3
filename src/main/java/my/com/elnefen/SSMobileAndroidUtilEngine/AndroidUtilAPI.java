package my.com.elnefen.SSMobileAndroidUtilEngine;

import android.content.Context;

import my.com.elnefen.SSMobileAndroidUtilEngine.location.LocationServiceHandler;
import my.com.elnefen.SSMobileAndroidUtilEngine.logging.AndroidLoggerFactory;
import my.com.elnefen.SSMobileAndroidUtilEngine.logging.AndroidLoggerType;
import my.com.elnefen.SSMobileUtilEngine.logging.Logger;

/**
 * Entry point of the Android util engine: init keeps the application context, sets up logging and
 * starts the location module.
 */
public final class AndroidUtilAPI {

	private static Context applicationContext = null;
	private static Logger logger = null;

	private AndroidUtilAPI() {
	}

	/**
	 * logging writes log messages to logcat, fileLogging to the external log file (encrypted);
	 * logLevel runs from 1 (errors) to 5 (everything). The location module resets a cached location
	 * after locationUpdateInterval and gives the simulated provider locationSimulationParam. The
	 * four options are not used by this engine.
	 */
	public static void init(Context context, boolean logging, boolean fileLogging, boolean option1, boolean option2, boolean option3, boolean option4,
			int logLevel, long locationUpdateInterval, int locationSimulationParam) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		AndroidLoggerFactory.configure(applicationContext, logLevel, logging, fileLogging);
		logger = AndroidLoggerFactory.getLogger("SSMobileAndroidUtilEngine", AndroidLoggerType.CoreLogger);
		LocationServiceHandler.initModule(applicationContext, locationUpdateInterval, locationSimulationParam);
	}

	/**
	 * Null until init has run.
	 */
	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Null until init has run.
	 */
	public static Context getApplicationContext() {
		return applicationContext;
	}
}
