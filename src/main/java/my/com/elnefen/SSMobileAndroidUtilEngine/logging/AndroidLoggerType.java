package my.com.elnefen.SSMobileAndroidUtilEngine.logging;

/**
 * The kind of logger asked of AndroidLoggerFactory.
 */
public enum AndroidLoggerType {
	CoreLogger
}
