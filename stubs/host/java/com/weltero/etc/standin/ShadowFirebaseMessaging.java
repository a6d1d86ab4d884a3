// Stand-in for the FCM host's registration, which can't be reached here: a Robolectric shadow of
// com.google.firebase.messaging.FirebaseMessaging (listed under shadows= in robolectric.properties, its package
// under instrumentedPackages) whose getToken() answers as the FCM host would, with this installation's
// registration token: made the first time the installation asks and kept with the installation's data.
package com.weltero.etc.standin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.util.Base64;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    @Implementation
    protected Task<String> getToken() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("fcm-registration", Context.MODE_PRIVATE);
        String strToken = prefs.getString("token", null);
        if (strToken == null) {
            byte[] arBytes = new byte[96];
            new SecureRandom().nextBytes(arBytes);
            strToken = Base64.getUrlEncoder().withoutPadding().encodeToString(arBytes);
            prefs.edit().putString("token", strToken).commit();
        }
        return Tasks.forResult(strToken);
    }
}
