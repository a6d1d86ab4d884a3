package com.velnotix;

import android.app.Activity;
import android.content.Context;

/**
 * Collects the cell and WiFi records of this device on a background thread and keeps them as one
 * record (cell record, newline, WiFi record).
 */
public class FSClient {

	private static String record = null;

	public static void initialize(Activity activity) {
		final Context context = activity.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final InfoProvider[] providers = new InfoProvider[] { new CellInfoCollector(), new WifiInfoCollector() };
				final StringBuilder ret = new StringBuilder();
				for (InfoProvider provider : providers) {
					provider.init(context);
					if (ret.length() > 0)
						ret.append("\n");
					ret.append(provider.getInfo());
				}
				record = ret.toString();
			}
		}).start();
	}
}
