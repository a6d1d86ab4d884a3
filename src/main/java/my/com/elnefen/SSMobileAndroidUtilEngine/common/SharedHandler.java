package my.com.elnefen.SSMobileAndroidUtilEngine.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off and on the UI thread.
 */
public final class SharedHandler {

	private static final ExecutorService bgExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "SSMobileBgThread");
			thread.setDaemon(true);
			return thread;
		}
	});

	private SharedHandler() {
	}

	public static void runBgThread(Runnable runnable) {
		bgExecutor.execute(runnable);
	}

	/**
	 * Runs at once when called on the UI thread, else posts to it.
	 */
	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		}
		else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
