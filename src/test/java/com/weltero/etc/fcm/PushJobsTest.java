package com.weltero.etc.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.weltero.etc.AppHarness;
import com.weltero.etc.R;
import com.weltero.etc.ui.bankee.BankeeSettingFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.notification.NotificationFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushJobsTest extends AppHarness {
    private NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> posted() {
        return shadowOf(manager()).getAllNotifications();
    }

    /** The FCM host delivering a push with this data (key, value, ...) to the app's messaging service. */
    private void deliver(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("fcm");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(FetcFirebaseMessagingService.class).onMessageReceived(builder.build());
    }

    /** The push the server sent under this log index, for its message: the message's title, type, ID and send type. */
    private void deliverLogged(int logIndex) throws JSONException {
        JSONObject message = find(server().data().getJSONArray("Messages"), "MessageID", pushLog(logIndex).optString("MessageID"));
        String[] extra = message.optString("ExtraData").split(",");
        deliver("alert", message.optString("MessageTitle"), "Type", extra[1], "ID", extra[3],
                "SendType", message.optString("SendType"), "LogIndex", "" + logIndex);
    }

    /** The user opening the one notification shown while the app is closed: its PendingIntent starts HomeActivity. */
    private void openIt() throws Exception {
        activity.exitApp();
        idle();
        assertEquals(1, posted().size());
        posted().get(0).contentIntent.send();
        manager().cancelAll();   // opened, it goes (auto-cancel)
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
    }

    /** The server's log of the push it sent under this log index. */
    private JSONObject pushLog(int logIndex) throws JSONException {
        return find(server().data().getJSONArray("PushLogs"), "LogIndex", "" + logIndex);
    }

    @Test
    public void aPushOpensTheScreenOfItsTypeAndIsReportedAsOpened() throws Exception {
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");

        deliverLogged(9001);
        assertEquals("ABC-1234 通行費扣款通知", shadowOf(posted().get(0)).getContentText().toString());
        openIt();

        assertEquals(Arrays.asList("NotificationFragment", "CarDetailFragment"), stack());
        assertTrue(screenText().contains("ABC-1234"));
        assertTrue(pushLog(9001).optBoolean("Clicked"));
    }

    @Test
    public void eachPushTypeOpensItsScreen() throws Exception {
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");

        deliverLogged(9002);   // type 61: bankee settings, as the root
        openIt();
        assertEquals(Arrays.asList("BankeeSettingFragment"), stack());
        top(BankeeSettingFragment.class);

        String url = "https://www.toll-service.example/ContentFiles_UX/HTMLContent/Survey/index.html";
        deliver("alert", "問卷", "Type", "63", "ID", "ABC-1234@A123456789@" + url + "@demo01", "LogIndex", "1");
        openIt();   // the browser
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        deliver("alert", "優惠", "Type", "3", "ID", "0", "SendType", "0", "LogIndex", "1");
        openIt();   // the notification centre on the other-service tab
        top(NotificationFragment.class);
        assertTrue(screenText().contains("系統維護通知"));
    }

    @Test
    public void aBankeePushOpenedLoggedOutAsksToLogIn() throws Exception {
        launchAtHome();

        deliverLogged(9002);
        openIt();

        assertEquals(activity.getString(R.string.bankee_login_required), dialogText().split("\n")[0]);
    }

    @Test
    public void aPushWithoutItsLogIndexPostsNothing() throws Exception {
        launchAtHome();

        deliver("alert", "ABC-1234 通行費扣款通知", "Type", "12", "ID", "ABC-1234@A123456789", "SendType", "1");

        assertTrue(posted().isEmpty());
    }
}
