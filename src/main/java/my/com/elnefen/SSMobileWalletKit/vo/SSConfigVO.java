/*
 * Carries SDK-wide settings: the application context, a locale string and two logging switches.
 * Values are stored exactly as given, with no validation or defaults beyond Java's.
 */
package my.com.elnefen.SSMobileWalletKit.vo;

import android.content.Context;

/**
 * ============================================================================================
 * Value object for SDK level configurations
 * ============================================================================================
 */
public class SSConfigVO {
	/**
	 * The context reference is held for as long as this object lives.
	 */
	private Context applicationContext;
	/**
	 * Kept as a raw string; nothing here normalises case or format.
	 */
	private String applicationLocale;
	/**
	 * Both logging switches are false unless set, so logging and file logging start off.
	 */
	private boolean isEnableLogging;
	private boolean isEnableFileLogging;
	
	public Context getApplicationContext() {
		return applicationContext;
	}
	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
	}
	public String getApplicationLocale() {
		return applicationLocale;
	}
	public void setApplicationLocale(String applicationLocale) {
		this.applicationLocale = applicationLocale;
	}
	public boolean isEnableLogging() {
		return isEnableLogging;
	}
	public void setEnableLogging(boolean isEnableLogging) {
		this.isEnableLogging = isEnableLogging;
	}
	public boolean isEnableFileLogging() {
		return isEnableFileLogging;
	}
	public void setEnableFileLogging(boolean isEnableFileLogging) {
		this.isEnableFileLogging = isEnableFileLogging;
	}
}
