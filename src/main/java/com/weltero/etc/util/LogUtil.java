/*
 * Wraps android.util.Log under one tag: log and logWS write only when AppDefine.ENABLE_LOGGING is
 * true, while info always writes.
 */
package com.weltero.etc.util;

import android.util.Log;

import com.weltero.etc.AppDefine;

public class LogUtil {

	public static void logv() {
	}

	public static void log(String msg) {
		if (AppDefine.ENABLE_LOGGING) {
			Log.v(AppDefine.LOG_TAG, msg);
		}
	}

	public static void logWS(String msg) {
		if (AppDefine.ENABLE_LOGGING) {
			Log.i(AppDefine.LOG_TAG, msg);
		}
	}

	public static void info(String msg) {
		Log.i(AppDefine.LOG_TAG, msg);
	}
}
