package com.weltero.etc.ui.addcars;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.weltero.etc.R;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.common.CheckCodeDlg;
import com.weltero.etc.ui.home.HomeCarsBase;
import com.weltero.etc.ui.home.NewHomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding a car and linking it to the member by SMS code. */
public class AddCarTest extends HomeCarsBase {
    private String lastSmsTo(String phone) throws Exception {
        JSONArray outbox = server().outbox();
        for (int i = outbox.length() - 1; i >= 0; i--) {
            if (outbox.getJSONObject(i).getString("To").equals(phone)) {
                String body = outbox.getJSONObject(i).getString("Body");
                return body.substring(body.length() - 6);
            }
        }
        throw new AssertionError("no SMS to " + phone);
    }

    /** From home (a member logged in) to the link screen of a newly added car. */
    private void addCarAndAskLink(String carNo, String idNo, String mobile) throws Exception {
        click(R.id.cvAddCar);
        fillAddCar(carNo, idNo, "", mobile);
        click(R.id.btnConfirm);
        top(AddCarDoneFragment.class);
        click(R.id.btnAdvanced);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForWork();   // the request's thread may reach the server after idle() has returned
    }

    @Test
    public void addACarFromHomesAddCard() throws Exception {
        launchAtHome();
        click(R.id.cvAddCar);
        fillAddCar("klm-8899", "d223344556", "Blue", "0933444555");
        click(R.id.btnConfirm);

        top(AddCarDoneFragment.class);
        assertEquals(1, stack().size());
        assertEquals(View.GONE, view(R.id.btnAdvanced).getVisibility());
        click(R.id.btnHome);

        top(NewHomeFragment.class);
        assertTrue(cardText("Blue"), cardText("Blue").contains(str(R.string.newhome_amount_prefix, "" + serverRecord("KLM-8899").getInt("TrialBalance"))));
        JSONObject stored = new JSONArray(CommonDataManager.getInstance().getCommonData("SHAREPREF_KEY_CAR_INFO")).getJSONObject(0);
        assertEquals("KLM-8899", stored.getString("car_no"));
        assertEquals("D223344556", stored.getString("id_no"));
        assertTrue(serverCar("KLM-8899").getJSONArray("Tokens").toString().contains(stored.getString("req_token")));
    }

    @Test
    public void addCarChecksAndTheServersAnswers() throws Exception {
        launchAtHome();
        click(R.id.cvAddCar);
        type(R.id.etCarNo, "KLM8899");
        assertFalse(view(R.id.btnConfirm).isEnabled());
        type(R.id.etIDNo, "D223344556");
        assertTrue(view(R.id.btnConfirm).isEnabled());

        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.invalid_car_no)));
        type(R.id.etCarNo, "KLM-8899");
        type(R.id.etMobileNo, "091");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.addcar_error_msg_format_error)));

        // the server's answers: 08 not a mobile, 10 no such car, 09 not the car's mobile, 11 too many tries
        type(R.id.etMobileNo, "12345678");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.addcar_error_msg_format_error)));
        type(R.id.etCarNo, "ZZZ-0000");
        type(R.id.etMobileNo, "0933444555");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(serverMsg("AddCarNoMatch")));
        type(R.id.etCarNo, "KLM-8899");
        type(R.id.etMobileNo, "0900000000");
        for (int i = 0; i < 3; i++) {
            click(R.id.btnConfirm);
            assertTrue(alert().startsWith(str(R.string.addcar_error_msg_not_phone)));
        }
        type(R.id.etMobileNo, "0933444555");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.addcar_error_msg_check_error_over)));
        top(AddCarFragment.class);

        // a car already stored
        fillAddCar("TRK-3000", "C120045679", "", "0922333444");
        click(R.id.btnConfirm);
        click(R.id.btnHome);
        click(R.id.cvAddCar);
        fillAddCar("trk-3000", "c120045679", "", "0922333444");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.addcar_exist)));
        assertEquals(1, new JSONArray(CommonDataManager.getInstance().getCommonData("SHAREPREF_KEY_CAR_INFO")).length());
    }

    @Test
    public void theTenthCarIsTheLast() throws Exception {
        String[] cars = new String[27];
        for (int i = 0; i < 9; i++) {
            cars[3 * i] = "OLD-000" + i;
            cars[3 * i + 1] = "A10000000" + i;
            cars[3 * i + 2] = "CT-OLD" + i;
        }
        givenStoredCars(cars);
        launchAtHome();
        click(R.id.cvAddCar);
        fillAddCar("TRK-3000", "C120045679", "", "0922333444");
        click(R.id.btnConfirm);
        click(R.id.btnHome);

        click(R.id.cvAddCar);
        fillAddCar("KLM-8899", "D223344556", "", "0933444555");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.addcar_exceed_limit)));
        assertEquals(0, serverCar("KLM-8899").getJSONArray("Tokens").length());
        assertEquals(10, new JSONArray(CommonDataManager.getInstance().getCommonData("SHAREPREF_KEY_CAR_INFO")).length());
    }

    @Test
    public void linkAnAddedCarToTheMemberBySmsCode() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        addCarAndAskLink("KLM-8899", "D223344556", "0933444555");

        top(AddCarLinkFragment.class);
        assertTrue(screenText(), screenText().contains("0933***555"));
        type(R.id.etVerifyCode, lastSmsTo("0933444555"));
        click(R.id.btnConfirm);

        top(AddCarLinkDoneFragment.class);
        assertEquals("demo01", serverCar("KLM-8899").getString("Owner"));
        click(R.id.btnHome);
        top(NewHomeFragment.class);
        assertEquals(3, cards().size());
        tapCard("KLM-8899");
        tapCard("KLM-8899");
        top(CarInfoFragment.class);
        // a linked car of the member shows its contact rows
        assertEquals(View.VISIBLE, view(R.id.rlPhone).getVisibility());
    }

    @Test
    public void linkCodeChecksAndResendThroughTheImageCode() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        addCarAndAskLink("KLM-8899", "D223344556", "0933444555");
        String first = lastSmsTo("0933444555");

        type(R.id.etVerifyCode, "12345");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.invalid_text_verify_code)));
        type(R.id.etVerifyCode, first.equals("000000") ? "111111" : "000000");
        click(R.id.btnConfirm);
        assertTrue(alert().startsWith(serverMsg("WrongSmsCode")));
        assertEquals("", ((android.widget.TextView) view(R.id.etVerifyCode)).getText().toString());

        // resend: the image check code first
        tapLink(R.id.tvResend);
        Dialog checkCode = dialog();
        assertTrue(checkCode instanceof CheckCodeDlg);
        typeIn(checkCode, R.id.etCheckCode, "12");
        clickIn(checkCode, R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.invalid_check_code)));
        typeIn(checkCode, R.id.etCheckCode, shownCheckCode().equals("0000") ? "1111" : "0000");
        clickIn(checkCode, R.id.btnConfirm);
        assertTrue(alert().startsWith(serverMsg("WrongCheckCode")));

        tapLink(R.id.tvResend);
        checkCode = dialog();
        typeIn(checkCode, R.id.etCheckCode, shownCheckCode());
        clickIn(checkCode, R.id.btnConfirm);
        assertTrue(alert().startsWith(str(R.string.add_other_car_send_verify_code_succeeded)));
        assertEquals(2, server().outbox().length());
        String second = lastSmsTo("0933444555");

        type(R.id.etVerifyCode, second);
        click(R.id.btnConfirm);
        top(AddCarLinkDoneFragment.class);
        assertEquals("demo01", serverCar("KLM-8899").getString("Owner"));
    }

    @Test
    public void aCarLinkedToAnotherMemberIsNotLinked() throws Exception {
        loginDemo02();
        click(R.id.cvAddCar);
        fillAddCar("ABC-1234", "A123456789", "", "0912345678");
        click(R.id.btnConfirm);
        click(R.id.btnHome);
        // from the car's own page this time
        tapCard("ABC-1234");
        tapCard("ABC-1234");
        top(CarInfoFragment.class);
        click(R.id.btnEdit);
        pickItem(str(R.string.car_info_menu_advance));
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(alert().startsWith(serverMsg("CarLinkedByOther")));
        top(CarInfoFragment.class);
        assertEquals("demo01", serverCar("ABC-1234").getString("Owner"));
    }
}
