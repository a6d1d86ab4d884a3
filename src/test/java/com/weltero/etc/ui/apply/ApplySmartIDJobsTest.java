package com.weltero.etc.ui.apply;

import android.content.DialogInterface;

import com.weltero.etc.R;
import com.weltero.etc.ui.login.AccountHarness;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Sign-up: ID number, account and check code; password; name, phone, e-mail and terms; done. */
public class ApplySmartIDJobsTest extends AccountHarness {
    private void openStep1FromHome() throws InterruptedException {
        tapLink(R.id.tvRegister);
        top(ApplySmartIDStep1Fragment.class);
    }

    private void step1(String idNo, String account, String checkCode) throws InterruptedException {
        type(R.id.etIDNo, idNo);
        type(R.id.etID, account);
        type(R.id.etCheckCode, checkCode);
        click(R.id.btnNext);
    }

    private void step2(String password, String confirm) throws InterruptedException {
        type(R.id.etPwd, password);
        type(R.id.etPwdConfirm, confirm);
        click(R.id.btnNext);
    }

    @Test
    public void signUpFromHomeSendsTheVerifyMailAndEndsAtLogin() throws Exception {
        launchAtHome();
        openStep1FromHome();
        step1("C120045679", "truck01", shownCheckCode());
        step2("Truck1234", "Truck1234");
        type(R.id.etName, "陳大車");
        type(R.id.etPhone, "0922333444");
        type(R.id.etEmail, "truck01@mail.example");
        assertFalse(view(R.id.btnNext).isEnabled());
        click(R.id.ibCheckAgreeTerm);
        click(R.id.btnNext);

        assertEquals(Collections.singletonList("ApplySmartIDDoneFragment"), stack());
        JSONObject member = server().data().getJSONArray("Members").getJSONObject(3);
        assertEquals("truck01", member.getString("Account"));
        assertEquals("C120045679", member.getString("IdNo"));
        assertFalse(member.getBoolean("Verified"));
        assertEquals("truck01@mail.example", server().outbox().getJSONObject(0).getString("To"));
        click(R.id.btnToLogin);
        assertEquals(Collections.singletonList("LoginFragment"), stack());
    }

    @Test
    public void step1ChecksTheFieldsThenShowsTheServersStatus() throws Exception {
        launchAtHome();
        openStep1FromHome();
        step1("A123456788", "abcdef", "1234");
        assertAlert(R.string.invalid_id_no);
        click(R.id.ibSelOther);
        step1("AB123", "abcdef", "1234");
        assertAlert(R.string.invalid_id_no_other);
        click(R.id.ibSelIDNo);
        step1("G123456785", "abc12", "1234");
        assertAlert(R.string.invalid_account_id_length);
        step1("G123456785", "abcdef", "123");
        assertAlert(R.string.invalid_check_code);

        step1("A123456789", "abcdef", shownCheckCode());
        assertAlert(R.string.apply_smart_id_step1_verify_msg2);
        step1("G123456785", "demo01", shownCheckCode());
        assertAlert(R.string.apply_smart_id_step1_verify_msg3);
        step1("G123456785", "abcdef", shownCheckCode());
        assertAlert(R.string.apply_smart_id_step1_verify_msg4);
        step1("F210020030", "newbie", shownCheckCode());
        assertEquals(Arrays.asList("NewHomeFragment", "ApplySmartIDStep1Fragment", "ApplySmartIDDoneFragment"), stack());
    }

    @Test
    public void aCodeTypedWhenTheImageQueryFailedIsRefusedByTheServer() throws Exception {
        launchAtHome();
        Object codes = server().data().remove("CheckCodes"); // the server can't draw a check code now
        openStep1FromHome();
        press(DialogInterface.BUTTON_POSITIVE);
        server().data().put("CheckCodes", codes);
        step1("C120045679", "truck01", "1234");
        assertAlert(R.string.apply_smart_id_step1_verify_msg5);
        click(R.id.ibRefresh);
        step1("C120045679", "truck01", shownCheckCode());
        top(ApplySmartIDStep2Fragment.class);
    }

    @Test
    public void backOnStep1AsksBeforeLeaving() throws Exception {
        launchAtHome();
        openStep1FromHome();
        back();
        assertAlert(R.string.apply_smart_id_step1_terminate_process);
        assertEquals(Collections.singletonList("NewHomeFragment"), stack());
    }

    @Test
    public void step2ChecksThePasswordAndStep3ThePhoneAndEmail() throws Exception {
        launchAtHome();
        openStep1FromHome();
        step1("C120045679", "truck001", shownCheckCode());
        step2("Truck12", "Truck12");
        assertAlert(R.string.invalid_pwd_length);
        step2("Truckabcd", "Truckabcd");
        assertAlert(R.string.invalid_pwd_length);
        step2("TRUCK001", "TRUCK001");
        assertAlert(R.string.apply_smart_id_step2_invalid_pwd);
        step2("Truck1234", "Truck9999");
        assertAlert(R.string.invalid_pwd);
        step2("Truck1234", "truck1234");
        assertAlert(R.string.invalid_pwd);
        step2("Truck1234", "Truck1234");

        type(R.id.etName, "陳大車");
        type(R.id.etPhone, "0822333444");
        type(R.id.etEmail, "truck@mail.example");
        click(R.id.ibCheckAgreeTerm);
        click(R.id.btnNext);
        assertAlert(R.string.invalid_phone);
        type(R.id.etPhone, "0922333444");
        type(R.id.etEmail, "truck.mail.example");
        click(R.id.btnNext);
        assertAlert(R.string.invalid_email);
        top(ApplySmartIDStep3Fragment.class);
        assertEquals(3, server().data().getJSONArray("Members").length());
    }
}
