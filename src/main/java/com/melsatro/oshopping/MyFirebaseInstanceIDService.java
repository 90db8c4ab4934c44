/*
 * Handles Firebase instance ID token refreshes by saving the new token and announcing it inside
 * the app. onTokenRefresh fetches the current token and passes it to sendRegistrationToServer.
 * That method skips a null or empty token, and otherwise stores it through MallSharedPreference
 * and sends a local REGISTRATION_COMPLETE broadcast carrying it.
 */
package com.melsatro.oshopping;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.constants.GCMConstants;
import com.cj.baseframeworks.log.CJOGLog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;


@SuppressWarnings("ALL")
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {

        super.onTokenRefresh();

        // Any exception while fetching or storing the token is caught and dropped, and the
        // completion log line is then not written.
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            // Notify UI that registration complete.
            sendRegistrationToServer(refreshedToken);
            Log.d("Token:", "Complete token refresh");
        } catch (Exception e) {

        }
    }

    private void sendRegistrationToServer(String token) {

        // Logs only true or false for whether a token arrived, never the token value itself.
        CJOGLog.d(TAG, "token received : " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {

            MallSharedPreference.setGCMToken(this, token);

            // Receivers must listen for REGISTRATION_COMPLETE and read INTENT_EXTRA_TOKEN; the
            // broadcast stays inside this app.
            Intent registrationComplete = new Intent(GCMConstants.REGISTRATION_COMPLETE);
            registrationComplete.putExtra(GCMConstants.INTENT_EXTRA_TOKEN, token);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }
}
