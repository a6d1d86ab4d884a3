package com.weltero.etc.ui.base;

import android.content.DialogInterface;
import android.content.Intent;

import com.weltero.etc.R;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.login.AccountHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The answers every screen handles the same way (BaseFragment.onDataRecovery). */
public class ServerAnswersTest extends AccountHarness {
    @Test
    public void anExpiredTokenLogsOutToHome() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        menu(R.string.slidemenu_mainfunc9);
        server().data().getJSONArray("Members").getJSONObject(0).put("Tokens", new JSONArray()); // the session ended on the server
        click(R.id.rlUserName);

        assertTrue(dialogText().contains("登入逾時，請重新登入"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("NewHomeFragment"), stack());
        assertFalse(LoginManager.getInstance().isUserLogin());
        assertEquals(activity.getString(R.string.slidemenu_title), menuTitle());
    }

    @Test
    public void noAnswerAnUnverifiedHostAndTooManyRequestsEachHaveTheirDialog() throws Exception {
        launchAtHome();
        click(R.id.btnLogin);
        click(R.id.tvLoginForgotIDPwd);
        type(R.id.etIDNo, "A123456789");
        JSONObject library = server().data().getJSONObject("Library");

        library.put("Online", false);
        click(R.id.btnAccountSubmit);
        assertAlert(R.string.err_msg_connection_timeout);

        library.put("Online", true).put("HostVerified", false);
        click(R.id.btnAccountSubmit);
        assertAlert(R.string.err_msg_host_verify_failed_new);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));

        library.put("HostVerified", true).put("MaxRequestsPerMinute", 1);
        click(R.id.btnAccountSubmit);
        assertAlert(R.string.err_msg_req_exceed_limit);
        assertEquals(0, server().outbox().length());
    }
}
