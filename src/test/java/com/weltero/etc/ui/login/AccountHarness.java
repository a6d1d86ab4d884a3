package com.weltero.etc.ui.login;

import android.hardware.biometrics.BiometricManager;
import android.widget.EditText;

import com.weltero.etc.AppHarness;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/** AppHarness with what the account jobs' tests share: the menu by text id, masked fields, the device's biometrics. */
public abstract class AccountHarness extends AppHarness {
    /** Taps the slide menu's row with this text. */
    protected void menu(int textId) throws InterruptedException {
        menu(activity.getString(textId));
    }

    /** Types over a masked field as a user does: the first key clears the mask, then the rest. */
    protected void typeOver(int id, String text) throws InterruptedException {
        EditText editText = view(id);
        editText.append(text.substring(0, 1));
        editText.setText(text);
        idle();
    }

    /** The device's screen lock, and whether a biometric (or the lock itself) can confirm the user. */
    protected static void deviceSecurity(boolean lockSecured, boolean biometricUsable) {
        secureLockScreen(lockSecured);
        ShadowBiometricManager biometric = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometric.setCanAuthenticate(biometricUsable);
        biometric.setAuthenticatorType(biometricUsable ? 0 : BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
    }
}
