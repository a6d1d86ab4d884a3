package com.weltero.etc.ui.login;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.Iterator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs' steps through the app's own views: the slide menu's rows, the login form, the device's lock. */
public abstract class AccountHarness extends AppHarness {
    protected static final String CLIENT_ID = "CID0000000001";

    /** This phone as the server knows it from an earlier run (its push token sent, a ClientId given). */
    protected void knownDevice() throws Exception {
        server().data().getJSONArray("Devices").put(new JSONObject().put("DeviceId", "phone-1").put("ClientId", CLIENT_ID)
                .put("AcceptRatingPush", 1).put("AcceptServicePush", 1));
        given("SHAREPREF_KEY_CLIENT_ID", CLIENT_ID);
    }

    /** The server's record of this phone. */
    protected JSONObject serverDevice() throws Exception {
        JSONArray devices = server().data().getJSONArray("Devices");
        for (int i = 0; i < devices.length(); i++) {
            if (CLIENT_ID.equals(devices.getJSONObject(i).optString("ClientId"))) {
                return devices.getJSONObject(i);
            }
        }
        throw new AssertionError("no device " + CLIENT_ID);
    }

    /** Taps the slide menu's row with this text. */
    protected void menu(int textId) throws InterruptedException {
        String text = activity.getString(textId);
        ListView list = activity.findViewById(R.id.lvSlideMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.tvItem)).getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("no menu row " + text);
    }

    /** The slide menu's title: the account when logged in. */
    protected String menuTitle() {
        return ((TextView) activity.findViewById(R.id.tvAppTitle)).getText().toString();
    }

    /** Fills the login form on top and submits it. */
    protected void submitLogin(String account, String password) throws InterruptedException {
        type(R.id.etLoginID, account);
        type(R.id.etLoginPwd, password);
        click(R.id.btnLoginSubmit);
    }

    /** From the home screen's login button. */
    protected void logIn(String account, String password) throws InterruptedException {
        click(R.id.btnLogin);
        submitLogin(account, password);
    }

    /** The code of the check-code image the server drew last (what the user reads off the screen). */
    protected String shownCheckCode() {
        String sn = null;
        for (Iterator<String> it = server().data().optJSONObject("CheckCodes").keys(); it.hasNext(); ) {
            sn = it.next();
        }
        return server().checkCode(sn);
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
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(lockSecured);
        ShadowBiometricManager biometric = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometric.setCanAuthenticate(biometricUsable);
        biometric.setAuthenticatorType(biometricUsable ? 0 : BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
    }

    /** The user's finger on the sensor of the prompt showing. */
    protected void passBiometric() throws InterruptedException {
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
    }
}
