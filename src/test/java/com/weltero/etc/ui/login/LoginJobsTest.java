package com.weltero.etc.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.weltero.etc.R;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.apply.ApplySmartIDStep1Fragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (password, check code, biometrics) and log out. */
public class LoginJobsTest extends AccountHarness {
    @Test
    public void loginFromHomeLoadsTheCarsAndTheNextStartLogsInAgain() throws Exception {
        launchAtHome();
        click(R.id.btnLogin);
        type(R.id.etLoginID, "demo01");
        assertFalse(view(R.id.btnLoginSubmit).isEnabled());
        type(R.id.etLoginPwd, "Demo1234");
        click(R.id.btnLoginSubmit);

        assertEquals(Collections.singletonList("NewHomeFragment"), stack());
        assertEquals("demo01", menuTitle());
        assertEquals(2, CarInfoManager.getInstance().getCarCount());

        relaunch();
        assertTrue(LoginManager.getInstance().hasUserInfo());
        assertEquals("demo01", menuTitle());
    }

    @Test
    public void withAutoLoginOffTheNextStartIsLoggedOutAndTheFormEmpty() throws Exception {
        launchAtHome();
        click(R.id.btnLogin);
        click(R.id.ibLoginAutoLogin);
        submitLogin("demo01", "Demo1234");
        assertEquals("demo01", menuTitle());

        relaunch();
        assertFalse(LoginManager.getInstance().isUserLogin());
        click(R.id.btnLogin);
        assertEquals("", text(R.id.etLoginID));
    }

    @Test
    public void aKeptTokenTheServerNoLongerKnowsLogsOutAtTheNextStart() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        activity.exitApp();
        idle();
        server().data().getJSONArray("Members").getJSONObject(0).put("Tokens", new JSONArray());
        launch();
        String texts = "";
        for (Dialog dialog : ShadowDialog.getShownDialogs()) { // the car list's 7777 may show too
            if (dialog.isShowing()) {
                texts += texts(dialog.getWindow().getDecorView());
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        idle();
        assertTrue(texts, texts.contains("登入資訊已失效"));
        assertFalse(LoginManager.getInstance().isUserLogin());
        assertEquals(activity.getString(R.string.slidemenu_title), menuTitle());
        click(R.id.btnLogin);
        assertEquals("demo01", text(R.id.etLoginID));
    }

    @Test
    public void theMenuRowTheBankeeDialogAndTheRegisterLinkOpenTheirPages() throws Exception {
        launchAtHome();
        menu(R.string.slidemenu_mainfunc11);
        assertEquals(Collections.singletonList("LoginFragment"), stack());
        menu(R.string.slidemenu_mainfunc1);
        menu(R.string.slidemenu_mainfunc2);
        assertEquals(activity.getString(R.string.bankee_login_required), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("LoginFragment"), stack());
        tapLink(R.id.tvLoginRegister);
        top(ApplySmartIDStep1Fragment.class);
        activity.popFragment();
        idle();
        submitLogin("newbie", "Newbie123");
        assertEquals(Collections.singletonList("ApplySmartIDDoneFragment"), stack());
        assertFalse(LoginManager.getInstance().isUserLogin());
    }

    @Test
    public void aWrongPasswordIsReportedAndTheThirdFailureRequiresAFourCharacterCheckCode() throws Exception {
        launchAtHome();
        click(R.id.btnLogin);
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.GONE, view(R.id.etCheckCode).getVisibility());
            submitLogin("demo01", "Wrong123");
            assertTrue(dialogText().contains(serverMsg("WrongPwd")));
            press(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(View.VISIBLE, view(R.id.etCheckCode).getVisibility());
        assertNotNull(((ImageView) view(R.id.ivCheckCode)).getDrawable());
        assertFalse(view(R.id.btnLoginSubmit).isEnabled());

        type(R.id.etCheckCode, "12");
        click(R.id.btnLoginSubmit);
        assertAlert(R.string.invalid_check_code);

        type(R.id.etCheckCode, shownCheckCode());
        submitLogin("demo01", "Demo1234");
        assertEquals(Collections.singletonList("NewHomeFragment"), stack());
        assertTrue(LoginManager.getInstance().isUserLogin());
    }

    @Test
    public void aSubmitAfterAFailedCheckCodeQueryGetsTheServersAnswerAndANewImage() throws Exception {
        launchAtHome();
        click(R.id.btnLogin);
        submitLogin("demo01", "Wrong123");
        press(DialogInterface.BUTTON_POSITIVE);
        submitLogin("demo01", "Wrong123");
        press(DialogInterface.BUTTON_POSITIVE);
        Object codes = server().data().remove("CheckCodes"); // the server can't draw a check code now
        submitLogin("demo01", "Wrong123");
        press(DialogInterface.BUTTON_POSITIVE);
        server().data().put("CheckCodes", codes);

        type(R.id.etCheckCode, "1234");
        click(R.id.btnLoginSubmit);
        assertTrue(dialogText().contains(serverMsg("WrongCheckCode")));
        press(DialogInterface.BUTTON_POSITIVE);

        type(R.id.etCheckCode, shownCheckCode());
        submitLogin("demo01", "Demo1234");
        assertTrue(LoginManager.getInstance().isUserLogin());
    }

    @Test
    public void biometricLoginSetUpInSettingsLogsInFromTheLoginScreen() throws Exception {
        deviceSecurity(true, true);
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        menu(R.string.slidemenu_mainfunc9);
        click(R.id.ibOtherBiometricSetting);
        press(DialogInterface.BUTTON_POSITIVE);
        touchFingerprint();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("demo01", CommonDataManager.getInstance().getCommonData("LOGIN_ACCOUNT_ID_BIOMETRIC"));

        menu(R.string.slidemenu_mainfunc10);
        press(DialogInterface.BUTTON_POSITIVE);
        menu(R.string.slidemenu_mainfunc11);
        click(R.id.ibBiometric);
        touchFingerprint();
        assertEquals(Collections.singletonList("NewHomeFragment"), stack());
        assertEquals("demo01", menuTitle());
        assertTrue(LoginManager.getInstance().hasUserInfo());
    }

    @Test
    public void biometricLoginNeedsASecuredDeviceAndTheSetting() throws Exception {
        deviceSecurity(false, false);
        launchAtHome();
        click(R.id.btnLogin);
        click(R.id.ibBiometric);
        assertAlert(R.string.login_biometric_not_service);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        deviceSecurity(true, true);
        click(R.id.ibBiometric);
        assertTrue(dialogText().contains(activity.getString(R.string.login_biometric_not_setting)));
    }

    @Test
    public void aPasswordLoginOfAnotherAccountClearsTheBiometricSetting() throws Exception {
        given("LOGIN_IS_AUTO_LOGIN_BIOMETRIC", "Y");
        given("LOGIN_ACCOUNT_ID_BIOMETRIC", "demo01");
        given("LOGIN_SMART_TOKEN_BIOMETRIC", "MT000000000001");
        launchAtHome();
        click(R.id.btnLogin);
        submitLogin("demo02", "Demo5678");   // the reminder shows over the login screen
        assertAlert(R.string.login_biometric_remind);
        assertEquals("demo02", menuTitle());
        assertEquals("", CommonDataManager.getInstance().getCommonData("LOGIN_ACCOUNT_ID_BIOMETRIC"));
    }

    @Test
    public void logoutFromTheMenuTellsTheServerAndReturnsHome() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        assertEquals("demo01", thisDevice().optString("Account"));
        menu(R.string.slidemenu_mainfunc9);

        menu(R.string.slidemenu_mainfunc10);
        assertAlert(R.string.setting_prompt_logout_msg);
        assertEquals(Collections.singletonList("NewHomeFragment"), stack());
        assertFalse(LoginManager.getInstance().isUserLogin());
        assertEquals(activity.getString(R.string.slidemenu_title), menuTitle());
        assertEquals("", thisDevice().optString("Account"));
    }
}
