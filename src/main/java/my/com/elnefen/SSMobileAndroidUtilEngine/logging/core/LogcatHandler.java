/*
 * Writes dispatched log lines to Android logcat, mapping each one-letter level tag to the matching
 * Log call.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.logging.core;

import android.util.Log;

class LogcatHandler implements LogHandler {

	/**
	 * Returns one shared instance, created through the holder class on the first call.
	 */
	public static LogcatHandler getInstance() {
		return InstanceHolder.instance;
	}

	private static final class InstanceHolder {
		private static final LogcatHandler instance = new LogcatHandler();
	}

	@Override
	public void write(final String level, final String identifier,
			final String message, final Throwable tn) {
		// A tag that matches no case writes nothing. Only the error level passes the throwable on;
		// the other levels drop it.
		switch (level) {
		case DispatchingLogger.debugTag:
			Log.d(identifier, message);
			break;

		case DispatchingLogger.infoTag:
			Log.i(identifier, message);
			break;

		case DispatchingLogger.verboseTag:
			Log.v(identifier, message);
			break;

		case DispatchingLogger.warningTag:
			Log.w(identifier, message);
			break;

		case DispatchingLogger.errorTag:
			if (tn != null)
				Log.e(identifier, message, tn);
			else
				Log.e(identifier, message);

			break;
		}
	}
}
