package com.weltero.etc.ui.addcars;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.weltero.etc.R;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.common.CustomEmailInputDlg;
import com.weltero.etc.ui.home.HomeCarsBase;
import com.weltero.etc.ui.home.NewHomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A car's own page: view, edit and delete it, its push notices and e-bill. */
public class CarInfoTest extends HomeCarsBase {
    /** Clears a (masked) field, then types the new value, as a user does. */
    private void retype(int id, String text) throws InterruptedException {
        type(id, "");
        type(id, text);
    }

    private void openCarInfo(String name) throws Exception {
        expanded(name);
        tapCard(name);
        top(CarInfoFragment.class);
    }

    private JSONArray mailsTo(String to) throws Exception {
        JSONArray mails = new JSONArray();
        for (int i = 0; i < server().outbox().length(); i++) {
            if (server().outbox().getJSONObject(i).getString("To").equals(to)) {
                mails.put(server().outbox().getJSONObject(i));
            }
        }
        return mails;
    }

    @Test
    public void viewAndEditAMembersCar() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        openCarInfo("小白");

        String screen = screenText();
        assertTrue(screen, screen.contains("ABC-1234\n"));
        assertTrue(screen.contains("A12345****"));
        assertTrue(screen.contains("0912***678"));
        assertTrue(screen.contains("de****@mail.example"));
        assertFalse(screen.contains("A123456789"));

        click(R.id.btnEdit);
        pickItem(str(R.string.car_info_menu_edit));
        assertFalse("nothing changed yet", view(R.id.btnConfirm).isEnabled());
        type(R.id.etCarNameData, "Whitey");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.car_info_modify_succeeded)));

        assertEquals("Whitey", serverCar("ABC-1234").getString("NickName"));
        assertEquals("0912345678", serverCar("ABC-1234").getString("Phone"));
        back();
        top(NewHomeFragment.class);
        assertTrue(cardText("Whitey").contains("Whitey"));
    }

    @Test
    public void editChecksAndAChangedEmailToCheck() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        openCarInfo("小白");
        click(R.id.btnEdit);
        pickItem(str(R.string.car_info_menu_edit));

        // the car's notices go by e-mail, so an e-mail is needed
        type(R.id.etEmailData, "");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.car_info_email_required)));
        type(R.id.etEmailData, "home.mail.example");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.invalid_email)));
        retype(R.id.etEmailData, "home@mail.example");
        retype(R.id.etPhoneData, "0812345678");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.invalid_phone)));

        // no phone: asked, and sent on OK; the changed e-mail is confirmed, then to be checked
        type(R.id.etPhoneData, "");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.car_info_phone_required)));
        assertTrue(dialogText().startsWith(str(R.string.car_info_email_modified_prompt, "home@mail.example")));
        press(DialogInterface.BUTTON_POSITIVE);

        top(VerifyCarEmailFragment.class);
        assertEquals(1, stack().size());
        JSONObject car = serverCar("ABC-1234");
        assertEquals("", car.getString("Phone"));
        assertEquals("home@mail.example", car.getString("Email"));
        assertEquals(1, mailsTo("home@mail.example").length());
    }

    @Test
    public void deleteALinkedCarAfterItsBankeeConfirmation() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        openCarInfo("小白");
        click(R.id.btnEdit);
        pickItem(str(R.string.car_info_menu_del));

        assertAlert(R.string.car_info_bankee_confirm_delete);
        assertTrue(alert().startsWith(str(R.string.car_info_del_car_succeeded, "ABC-1234")));

        top(NewHomeFragment.class);
        assertEquals(1, cards().size());
        assertEquals("", serverCar("ABC-1234").getString("Owner"));
        assertEquals(0, serverCar("ABC-1234").getInt("BankeeSetting"));
        assertFalse(CommonDataManager.getInstance().getCommonData("SHAREPREF_KEY_CAR_INFO").contains("ABC-1234"));
    }

    @Test
    public void aDevicesOwnCarIsRenamedAndDeletedOnTheDevice() throws Exception {
        givenStoredCars("TRK-3000", "C120045679", "CT-TRK3000");
        launchAtHome();
        tapCard("TRK-3000");
        top(CarInfoFragment.class);
        assertEquals(View.GONE, view(R.id.rlPhone).getVisibility());

        click(R.id.btnEdit);
        pickItem(str(R.string.car_info_menu_edit));
        type(R.id.etCarNameData, "Truck");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.car_info_modify_succeeded)));
        assertTrue(CommonDataManager.getInstance().getCommonData("SHAREPREF_KEY_CAR_INFO").contains("\"Truck\""));
        assertEquals("", serverCar("TRK-3000").getString("NickName"));

        click(R.id.btnEdit);
        pickItem(str(R.string.car_info_menu_del));
        assertAlert(R.string.car_info_confirm_delete);
        assertTrue(alert().startsWith(str(R.string.car_info_del_car_succeeded, "TRK-3000")));
        top(NewHomeFragment.class);
        assertTrue(cards().isEmpty());
        assertEquals("[]", CommonDataManager.getInstance().getCommonData("SHAREPREF_KEY_CAR_INFO"));
    }

    @Test
    public void applyPushNoticesAndTheEbillThenChangeItsEmail() throws Exception {
        given("SHAREPREF_FCM_TOKEN_INFO", "{\"token\":\"fcm-token-1\",\"retrieve_fail_timestamp\":[]}");
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        openCarInfo("家用車");
        assertTrue(text(R.id.tvETCNotificationStatus).equals(str(R.string.car_info_etc_notification_disabled)));

        click(R.id.rlETCNotification);
        assertTrue(dialogText(), dialogText().contains("demo01@mail.example"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert().startsWith(str(R.string.car_info_apply_etc_notification_apply_succeeded)));

        assertEquals(str(R.string.car_info_etc_notification_enabled), text(R.id.tvETCNotificationStatus));
        assertEquals(View.VISIBLE, view(R.id.tvETCNotificationInfo2).getVisibility());
        JSONObject car = serverCar("XYZ-5678");
        assertEquals(1, car.getInt("IsELetterPush"));
        assertEquals(2, car.getInt("IsSmsPush"));
        assertEquals(1, car.getInt("EbillStatus"));
        assertEquals(1, mailsTo("demo01@mail.example").length());

        // the e-bill's e-mail awaits its check: change it
        click(R.id.rlETCNotification);
        press(DialogInterface.BUTTON_NEUTRAL);
        Dialog emailDialog = dialog();
        assertTrue(emailDialog instanceof CustomEmailInputDlg);
        typeIn(emailDialog, R.id.etEmail, "home@mail.example");
        clickIn(emailDialog, R.id.btnConfirm);

        top(ApplyEbillVerifyFragment.class);
        assertEquals("home@mail.example", serverCar("XYZ-5678").getString("EbillEmail"));
        assertEquals(1, mailsTo("home@mail.example").length());
        click(R.id.btnSend);
        assertTrue(alert().startsWith(str(R.string.apply_ebill_verify_email_resend_ok)));
        assertEquals(2, mailsTo("home@mail.example").length());
    }

    @Test
    public void pushNoticesNeedTheTokenAndTheEbillAValidEmail() throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        serverCar("ABC-1234").put("Email", "").put("IsNotice", 0).put("IsMonthReport", 0).put("IsSmsPush", 0).put("EbillStatus", 0);
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        // the token service failed three times today
        given("SHAREPREF_FCM_TOKEN_INFO", "{\"token\":\"\",\"retrieve_fail_timestamp\":[\"" + now + "\",\"" + now + "\",\"" + now + "\"]}");
        openCarInfo("小白");

        // no push token after three tries today: call the service
        click(R.id.rlETCNotification);
        assertAlert(R.string.car_info_fcm_token_err_msg2);
        assertDialsCustomerService();
        assertEquals(0, serverCar("ABC-1234").getInt("IsSmsPush"));

        // with a token: applied, then the e-bill asks an e-mail
        CommonDataManager.getInstance().setFcmTokenInfo("fcm-token-2");
        click(R.id.rlETCNotification);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, serverCar("ABC-1234").getInt("IsSmsPush"));
        Dialog emailDialog = dialog();
        assertTrue(emailDialog instanceof CustomEmailInputDlg);
        typeIn(emailDialog, R.id.etEmail, "home-mail.example");
        clickIn(emailDialog, R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.invalid_email)));
        typeIn(emailDialog, R.id.etEmail, "home@mail.example");
        clickIn(emailDialog, R.id.btnConfirm);

        top(ApplyEbillVerifyFragment.class);
        assertEquals(1, serverCar("ABC-1234").getInt("EbillStatus"));
        click(R.id.tvEmailAction);
        type(R.id.etEmail, "");
        click(R.id.btnSend);
        assertTrue(alert().startsWith(str(R.string.apply_ebill_verify_email_missing)));
    }
}
