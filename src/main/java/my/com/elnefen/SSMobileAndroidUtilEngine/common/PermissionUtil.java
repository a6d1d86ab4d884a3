package my.com.elnefen.SSMobileAndroidUtilEngine.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class PermissionUtil {

	/**
	 * Whether a permission is held; value() is the PackageManager constant.
	 */
	public enum PermissionState {
		GRANT(PackageManager.PERMISSION_GRANTED),
		NOT_GRANT(PackageManager.PERMISSION_DENIED);

		private final int value;

		PermissionState(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private PermissionUtil() {
	}

	public static PermissionState check(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ? PermissionState.GRANT : PermissionState.NOT_GRANT;
	}

	/**
	 * Dangerous permissions are granted at run time from Android 6.0 on.
	 */
	public static boolean checkPermissionRequired() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
