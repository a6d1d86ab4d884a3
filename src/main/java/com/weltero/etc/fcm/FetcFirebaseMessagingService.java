/*
 * Turns Firebase data messages into tappable system notifications. onMessageReceived reads five
 * string fields from the data payload and calls showNotification only when alert, Type, ID and
 * LogIndex are all non-empty, with SendType optional. showNotification picks an ID, packIntent
 * builds a notification whose tap opens HomeActivity with the push fields as extras, and the
 * channel is registered before posting on Android 8.0 and later.
 */
package com.weltero.etc.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.weltero.etc.R;
import com.weltero.etc.datatype.PushExtraData;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FetcFirebaseMessagingService extends FirebaseMessagingService {
    private static final String KEY_ALERT = "alert";
    private static final String KEY_ACTION_TYPE = "Type";
    private static final String KEY_ACTION_ID = "ID";
    private static final String KEY_SEND_TYPE = "SendType";
    private static final String KEY_LOG_INDEX = "LogIndex";
    private static final String CHANNEL_ID = "FETC_ETC";

    public FetcFirebaseMessagingService() {}

    @Override
    public void onMessageReceived(RemoteMessage message) {
        LogUtil.log("onMessageReceived:" + message.toString());

        Map<String, String> map = message.getData();
        String strAlert = null;
        String strActionType = null;
        String strActionID = null;
        String strSendType = null;
        String strLogIndex = null;

        if (map != null) {
            for(Map.Entry<String, String> oEntry : map.entrySet()) {
                LogUtil.log(oEntry.getKey() + ", " + oEntry.getValue());
            }

            if (map.containsKey(KEY_ALERT))
                strAlert = map.get(KEY_ALERT);

            if (map.containsKey(KEY_ACTION_TYPE))
                strActionType = map.get(KEY_ACTION_TYPE);

            if (map.containsKey(KEY_ACTION_ID))
                strActionID = map.get(KEY_ACTION_ID);

            if (map.containsKey(KEY_SEND_TYPE))
                strSendType = map.get(KEY_SEND_TYPE);

            if (map.containsKey(KEY_LOG_INDEX))
                strLogIndex = map.get(KEY_LOG_INDEX);
        }

        // A message missing any of these four fields is logged above and then dropped; a missing
        // SendType alone does not block the notification.
        if (!TextUtils.isEmpty(strAlert) && !TextUtils.isEmpty(strActionType)
                && !TextUtils.isEmpty(strActionID) && !TextUtils.isEmpty(strLogIndex)) {
            showNotification(strAlert, strActionType, strActionID, strSendType, strLogIndex);
        }
    }

    private void showNotification(String alert, String type, String id, String sendType, String logIndex) {
        // Current milliseconds modulo 100000 gives 0 to 99999, repeating every 100 seconds; two
        // pushes with the same value, such as exactly 100000 ms apart, share an ID and the later
        // one replaces the earlier.
        int iNotifyID = (int)(System.currentTimeMillis() % 100000);
        Notification notif = packIntent(alert, type, id, sendType, logIndex, iNotifyID);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating a channel whose ID already exists does not add
        // a second one, so doing it for every message keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(
                            CHANNEL_ID,
                            getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_DEFAULT
                    )
            );
        }

        notificationManager.notify(iNotifyID, notif);
    }

    private Notification packIntent(String alert, String type, String id, String sendType, String logIndex, int iNotifyID) {
        PushExtraData extraData;

        if (!TextUtils.isEmpty(sendType)) {
            // SendType reaches PushExtraData as an int only when present; otherwise the
            // two-argument constructor is used.
            extraData = new PushExtraData(type, id, NumberUtil.stringToInt(sendType));
        }
        else {
            extraData = new PushExtraData(type, id);
        }

        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a running HomeActivity, which then receives
        // these extras through onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("BUNDLE_KEY_CHECK_PUSH_MSG", true);
        // The push data travels as the string form of PushExtraData, so the receiving side must
        // read these exact key strings.
        intent.putExtra("BUNDLE_KEY_PUSH_EXTRA_DATA", extraData.toString());
        intent.putExtra("BUNDLE_KEY_PUSH_LOG_INDEX", logIndex);
        // Using the notification ID as request code keeps each PendingIntent distinct, so a newer
        // push does not overwrite the extras of an older one still shown; FLAG_ONE_SHOT lets it
        // fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, iNotifyID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        // The channel ID given here must match the one created in showNotification, or Android
        // 8.0+ will not show the notification; BigTextStyle shows the whole alert when expanded.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification)
                .setLargeIcon(icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(alert)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setTicker(alert)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        return builder.build();
    }
}
