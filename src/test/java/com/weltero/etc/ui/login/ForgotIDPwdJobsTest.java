package com.weltero.etc.ui.login;

import android.content.DialogInterface;

import com.weltero.etc.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Forgotten account ID (by ID number) and forgotten password (by account ID and phone). */
public class ForgotIDPwdJobsTest extends AccountHarness {
    @Test
    public void theAccountAndANewPasswordAreMailedToTheMaskedAddress() throws Exception {
        launchAtHome();
        click(R.id.btnLogin);
        click(R.id.tvLoginForgotIDPwd);
        type(R.id.etIDNo, "A123456789");
        click(R.id.btnAccountSubmit);
        assertTrue(dialogText().contains("de****@mail.example"));
        JSONObject mail = server().outbox().getJSONObject(0);
        assertEquals("demo01@mail.example", mail.getString("To"));
        assertTrue(mail.getString("Body").contains("demo01"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("NewHomeFragment", "LoginFragment"), stack());

        click(R.id.tvLoginForgotIDPwd);
        click(R.id.tvAccountTitle);
        type(R.id.etAccountID, "demo01");
        type(R.id.etPhone, "0912345678");
        click(R.id.btnPwdSubmit);
        assertTrue(dialogText().contains("de****@mail.example"));
        String body = server().outbox().getJSONObject(1).getString("Body");
        String password = body.replaceAll(".*：(\\w+)，.*", "$1");
        press(DialogInterface.BUTTON_POSITIVE);
        submitLogin("demo01", password);
        assertEquals("demo01", menuTitle());
    }

    @Test
    public void thePhoneIsCheckedBeforeAndByTheServer() throws Exception {
        launchAtHome();
        click(R.id.btnLogin);
        click(R.id.tvLoginForgotIDPwd);
        click(R.id.tvAccountTitle);
        type(R.id.etAccountID, "demo01");
        assertFalse(view(R.id.btnPwdSubmit).isEnabled());
        type(R.id.etPhone, "091234567");
        click(R.id.btnPwdSubmit);
        assertAlert(R.string.invalid_phone);
        type(R.id.etPhone, "0987654321");
        click(R.id.btnPwdSubmit);
        assertTrue(dialogText().contains("手機號碼與會員資料不符"));
        assertEquals(0, server().outbox().length());
        assertEquals("Demo1234", server().data().getJSONArray("Members").getJSONObject(0).getString("Password"));
    }
}
