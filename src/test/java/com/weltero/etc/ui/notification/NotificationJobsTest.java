package com.weltero.etc.ui.notification;

import android.content.Intent;
import android.view.View;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;
import com.weltero.etc.ui.addcars.CarInfoFragment;
import com.weltero.etc.ui.bankee.BankeeSettingFragment;
import com.weltero.etc.ui.cardetail.CarDetailFragment;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.ui.owedetail.OweDetailFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationJobsTest extends AppHarness {
    private void openCentre() throws InterruptedException {
        menu(activity.getString(R.string.slidemenu_mainfunc6));
        top(NotificationFragment.class);
    }

    private JSONObject message(int id) throws JSONException {
        return find(server().data().getJSONArray("Messages"), "MessageID", "" + id);
    }

    /** Whether the row of the shown tab with this title carries the unread dot. */
    private boolean unread(String title) {
        return row(R.id.lvNotification, title).findViewById(R.id.ivDot).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aCarMessageOrAHomeMessageOpensItsScreenAndIsReportedAsClicked() throws Exception {
        server().data().getJSONArray("Messages").put(new JSONObject("{\"MessageID\":10,\"SendType\":1,\"MessageType\":\"P\","
                + "\"MessageTitle\":\"會員首頁通知\",\"Day\":-1,\"Time\":\"08:00\",\"Account\":\"demo01\",\"ExtraData\":\"Type,22,ID,0\"}"));
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");
        openCentre();

        tapRow(R.id.lvNotification, "ABC-1234 通行費扣款通知");

        assertTrue(top(CarDetailFragment.class).getView() != null);
        assertTrue(screenText().contains("ABC-1234"));
        assertEquals(1, message(3).optJSONArray("ClickedBy").length());
        back();

        tapRow(R.id.lvNotification, "會員首頁通知");   // type 22: home, as the root
        top(NewHomeFragment.class);
        assertEquals(1, message(10).optJSONArray("ClickedBy").length());
    }

    @Test
    public void eachMessageKindOpensItsScreen() throws Exception {
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");
        openCentre();

        tapRow(R.id.lvNotification, "XYZ-5678 儲值餘額不足欠費通知");   // type 13: owed tolls
        top(OweDetailFragment.class);
        back();
        tapRow(R.id.lvNotification, "ABC-1234 車輛資料異動通知");   // type 19: car info
        top(CarInfoFragment.class);
        back();
        tapRow(R.id.lvNotification, "Bankee 自動儲值設定通知");   // type 61: bankee settings
        top(BankeeSettingFragment.class);
        back();

        click(R.id.btnService);
        tapRow(R.id.lvNotification, "eTag 儲值優惠活動");   // a URL message: the browser
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(message(2).optString("MessageUrl"), browser.getDataString());
        tapRow(R.id.lvNotification, "系統維護通知");   // an HTML message: its detail as text
        top(WebContentFragment.class);
        String html = shadowOf((android.webkit.WebView) view(R.id.wvContent)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("本週六 00:00 至 06:00 系統維護"));
        assertFalse(html.contains("<p>"));
    }

    @Test
    public void aBankeeMessageTappedLoggedOutAsksToLogIn() throws Exception {
        message(6).remove("Account");
        givenStoredCars("ABC-1234", "A123456789", tokenOf("ABC-1234"));
        launchAtHome();
        openCentre();

        tapRow(R.id.lvNotification, "Bankee 自動儲值設定通知");

        assertEquals(activity.getString(R.string.bankee_login_required), dialogText().split("\n")[0]);
    }

    @Test
    public void readMarksAreKeptAcrossStarts() throws Exception {
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");
        openCentre();
        click(R.id.btnService);
        assertTrue(unread("eTag 儲值優惠活動"));
        tapRow(R.id.lvNotification, "eTag 儲值優惠活動");
        assertFalse(unread("eTag 儲值優惠活動"));
        relaunch();
        openCentre();
        click(R.id.btnService);

        assertFalse(unread("eTag 儲值優惠活動"));
        assertTrue(unread("系統維護通知"));
    }

    @Test
    public void aPersonalMessageTapLeavesNoProgressDialogOpen() throws Exception {
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");
        openCentre();
        tapRow(R.id.lvNotification, "ABC-1234 通行費扣款通知");
        back();

        click(R.id.btnService);   // a blocking list query, with its progress dialog

        assertTrue(screenText().contains("系統維護通知"));
        assertNull("a progress dialog stays open", dialog());
    }

    @Test
    public void aMessageDetailOpensOnceNotAgainAfterLaterReplies() throws Exception {
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");
        openCentre();
        tapRow(R.id.lvNotification, "會員公告：系統維護");   // type 1: the detail of message 1
        top(WebContentFragment.class);
        back();

        click(R.id.btnService);

        assertEquals(Arrays.asList("NotificationFragment"), stack());
    }
}
