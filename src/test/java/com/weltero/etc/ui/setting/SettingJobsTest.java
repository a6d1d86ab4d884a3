package com.weltero.etc.ui.setting;

import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.weltero.etc.R;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.login.AccountHarness;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the profile and the password. */
public class SettingJobsTest extends AccountHarness {
    private JSONObject member(int index) throws Exception {
        return server().data().getJSONArray("Members").getJSONObject(index);
    }

    private int drawableOf(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsSendThePushTogglesKeepTheCaptureChoiceAndDialToDelete() throws Exception {
        launchAtHome();
        thisDevice().put("AcceptRatingPush", 0);
        loginFromHome("demo01", "Demo1234");
        menu(R.string.slidemenu_mainfunc9);
        assertEquals(R.drawable.btn_toggle_off, drawableOf(R.id.ibRatingNotificationSetting));

        click(R.id.ibRatingNotificationSetting);
        assertEquals(1, thisDevice().getInt("AcceptRatingPush"));
        assertEquals(R.drawable.btn_toggle_on, drawableOf(R.id.ibRatingNotificationSetting));
        click(R.id.ibOtherNotificationSetting);
        assertEquals(0, thisDevice().getInt("AcceptServicePush"));
        assertEquals(1, thisDevice().getInt("AcceptRatingPush"));
        assertEquals(R.drawable.btn_toggle_off, drawableOf(R.id.ibOtherNotificationSetting));

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        click(R.id.ibScreenCapture);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        click(R.id.rlDeleteAccount);
        press(DialogInterface.BUTTON_POSITIVE);
        assertDialsCustomerService();
    }

    @Test
    public void loggedOutTheProfileAndPasswordRowsOfferTheLogin() throws Exception {
        launchAtHome();
        menu(R.string.slidemenu_mainfunc9);
        assertEquals(View.GONE, view(R.id.rlDeleteAccount).getVisibility());
        click(R.id.rlModifyPwd);
        assertTrue(dialogText().contains(activity.getString(R.string.credit_card_refill_home_login)));
        press(DialogInterface.BUTTON_NEGATIVE);
        click(R.id.rlUserName);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("SettingFragment", "LoginFragment"), stack());
    }

    @Test
    public void theProfileShowsMaskedAndSavesTheEdits() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        menu(R.string.slidemenu_mainfunc9);
        click(R.id.rlUserName);
        assertEquals(Arrays.asList("A12345****", "王*明", "0912***678", "de****@mail.example"),
                Arrays.asList(text(R.id.tvIDNoData), text(R.id.etNameData), text(R.id.etPhoneData), text(R.id.tvEmailData)));

        click(R.id.btnFuncRight);
        typeOver(R.id.etNameData, "王大明");
        typeOver(R.id.etPhoneData, "0912000111");
        click(R.id.btnConfirm);
        assertAlert(R.string.edit_profile_edit_succeeded);
        assertEquals("王大明", member(0).getString("Name"));
        assertEquals("0912000111", member(0).getString("Phone"));
        assertEquals("demo01@mail.example", member(0).getString("Email"));
        assertEquals(View.GONE, view(R.id.btnConfirm).getVisibility());
        assertEquals(Arrays.asList("王*明", "0912***111"), Arrays.asList(text(R.id.etNameData), text(R.id.etPhoneData)));
    }

    @Test
    public void theProfileChecksPhoneAndEmailBeforeSaving() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        menu(R.string.slidemenu_mainfunc9);
        click(R.id.rlUserName);
        click(R.id.btnFuncRight);
        assertFalse(view(R.id.btnConfirm).isEnabled());
        typeOver(R.id.etPhoneData, "091200011");
        click(R.id.btnConfirm);
        assertAlert(R.string.invalid_phone);
        typeOver(R.id.etPhoneData, "0912000111");
        typeOver(R.id.etEmailData, "demo01.mail.example");
        click(R.id.btnConfirm);
        assertAlert(R.string.invalid_email);
        assertEquals("0912345678", member(0).getString("Phone"));
    }

    @Test
    public void thePasswordReminderLeadsToAChangeThatLogsOut() throws Exception {
        launchAtHome();
        loginFromHome("demo02", "Demo5678");
        assertAlert(R.string.newhome_remind_modify_pwd);
        top(EditPwdFragment.class);
        type(R.id.etOldPwd, "Demo5678");
        type(R.id.etNewPwd, "Demo9999");
        type(R.id.etNewPwdConfirm, "Demo9999");
        click(R.id.btnConfirm);
        assertFalse(LoginManager.getInstance().isUserLogin());
        assertAlert(R.string.edit_pwd_succeeded);
        assertEquals(Collections.singletonList("NewHomeFragment"), stack());
        assertEquals("Demo9999", member(1).getString("Password"));
        assertFalse(member(1).getBoolean("RemindModifyPwd"));
    }

    @Test
    public void theReminderShowsOnlyWhileTheServerFlagsIt() throws Exception {
        launchAtHome();
        loginFromHome("demo02", "Demo5678");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(member(1).getBoolean("RemindModifyPwd"));
        menu(R.string.slidemenu_mainfunc10);
        press(DialogInterface.BUTTON_POSITIVE);
        loginFromHome("demo02", "Demo5678");
        assertNull(dialog());
    }

    @Test
    public void aNewPasswordPassesFourChecksInOrderAndTheServersOldPasswordCheck() throws Exception {
        server().data().getJSONArray("Members").put(new JSONObject(member(0).toString()).put("Account", "driver2024").put("IdNo", "G123456785"));
        launchAtHome();
        loginFromHome("driver2024", "Demo1234");
        menu(R.string.slidemenu_mainfunc9);
        click(R.id.rlModifyPwd);
        type(R.id.etOldPwd, "Demo1234");
        type(R.id.etNewPwdConfirm, "x");
        type(R.id.etNewPwd, "Demo12");
        click(R.id.btnConfirm);
        assertAlert(R.string.invalid_pwd_length);
        type(R.id.etNewPwd, "driver2024");
        click(R.id.btnConfirm);
        assertAlert(R.string.edit_pwd_invalid_format1);
        type(R.id.etNewPwd, "DEMO1234");
        click(R.id.btnConfirm);
        assertAlert(R.string.edit_pwd_invalid_format2);
        type(R.id.etNewPwd, "Demo5555");
        click(R.id.btnConfirm);
        assertAlert(R.string.edit_pwd_invalid_format3);
        type(R.id.etOldPwd, "Demo0000");
        type(R.id.etNewPwdConfirm, "Demo5555");
        click(R.id.btnConfirm);
        assertTrue(dialogText().contains("原密碼錯誤"));
        assertTrue(LoginManager.getInstance().isUserLogin());
    }
}
