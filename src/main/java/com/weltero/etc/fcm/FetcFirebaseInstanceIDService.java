/*
 * Receives Firebase callbacks whenever the app's instance-ID token changes, then reads the new
 * token and writes it to the log.
 */
package com.weltero.etc.fcm;

import com.weltero.etc.util.LogUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FetcFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static final String SHAREPREF_KEY_PUSH_CLIENT_ID = "PUSH_CLIENT_ID";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token is only logged here; it is neither stored nor sent anywhere.
        LogUtil.log("Refreshed token: " + refreshedToken);

    }
}
