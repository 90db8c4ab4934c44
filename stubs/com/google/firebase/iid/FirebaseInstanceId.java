// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): this install's
// registration token, made once and kept in the app's shared preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Makes a local random UUID that is never null, while Firebase gets its token from a server and
 * may return null.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public synchronized String getToken() throws ReflectiveOperationException {
        Context application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        SharedPreferences prefs = application.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
