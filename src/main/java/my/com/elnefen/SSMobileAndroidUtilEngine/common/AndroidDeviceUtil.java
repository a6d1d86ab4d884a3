package my.com.elnefen.SSMobileAndroidUtilEngine.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import my.com.elnefen.SSMobileAndroidUtilEngine.AndroidUtilAPI;
import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.codec.StringCodecUtil;
import my.com.elnefen.SSMobileUtilEngine.security.CryptoUtil;
import my.com.elnefen.SSMobileUtilEngine.security.HashUtil;

/**
 * Device facts, the root check, and an in-memory trace of the current request for error reports.
 */
public final class AndroidDeviceUtil {

	/**
	 * getDeviceScreenInfo code for the screen width in dp.
	 */
	public static final int SCREEN_WIDTH_DP = 1300;

	/**
	 * Where su binaries and the superuser app sit on rooted devices.
	 */
	private static final String[] ROOT_PATHS = {
			"/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
			"/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
			"/system/app/Superuser.apk", "/system/app/SuperSU.apk" };

	private static final StringBuilder log = new StringBuilder();

	private AndroidDeviceUtil() {
	}

	public static String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Throws when the device shows signs of being rooted: a system signed with test keys, or a su
	 * binary or superuser app in one of the usual places.
	 */
	public static void checkDeviceRooted(Context context) throws Exception {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			throw new Exception("System built with test-keys");
		}
		for (String path : ROOT_PATHS) {
			if (new File(path).exists()) {
				throw new Exception("Found " + path);
			}
		}
	}

	/**
	 * The device's screen measure named by code; only SCREEN_WIDTH_DP is known.
	 */
	public static float getDeviceScreenInfo(Context context, int code) {
		if (code != SCREEN_WIDTH_DP) {
			throw new IllegalArgumentException("Unknown screen info code " + code);
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels / metrics.density;
	}

	public static String getExceptionString(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static void clearLog() {
		synchronized (log) {
			log.setLength(0);
		}
	}

	public static void addLog(String title, String content) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
		synchronized (log) {
			log.append(time).append(" [").append(title).append("] ").append(content).append('\n');
		}
	}

	/**
	 * The trace, AES-encrypted and hex-encoded. The key is the SHA-256 of the application's package
	 * name, the IV its first 16 bytes.
	 */
	public static String getEncryptedLog() {
		String trace;
		synchronized (log) {
			trace = log.toString();
		}
		Context context = AndroidUtilAPI.getApplicationContext();
		byte[] key = HashUtil.sha256(StringCodecUtil.encodeUTF8(context != null ? context.getPackageName() : ""));
		return HexUtil.encodeToString(CryptoUtil.AES.encrypt(key, Arrays.copyOf(key, 16), StringCodecUtil.encodeUTF8(trace)));
	}
}
