package my.com.elnefen.SSMobileAndroidUtilEngine.common.permission;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.PermissionUtil;

public final class PermissionHelper {

	public static final String ACTION_PERMISSION = "my.com.elnefen.location.PERMISSION";

	private PermissionHelper() {
	}

	/**
	 * Tells the local listeners whether the permission of a request is held: "data" is the request
	 * code (10000 location, 10001 storage), "status" the state's value.
	 */
	public static void broadcastPermissionResult(Context context, int requestCode, PermissionUtil.PermissionState state) {
		Intent intent = new Intent(ACTION_PERMISSION);
		intent.putExtra("data", requestCode);
		intent.putExtra("status", state.value());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
