// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics). The analytics server
// is not rebuilt: events and screens go to the log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cj.baseframeworks.log.CJOGLog;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        CJOGLog.d(TAG, "event " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        CJOGLog.d(TAG, "screen " + screenName + " (" + screenClassOverride + ") in " + activity);
    }
}
