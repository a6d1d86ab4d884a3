package my.com.elnefen.SSMobileAndroidUtilEngine.js;

/**
 * Told about the loading of a check digit script.
 */
public interface CheckDigitListener {
}
