// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links): reads the deep
// link that a long dynamic link carries in its "link" query parameter.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks sInstance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return sInstance;
    }

    /** Succeeds with the deep link, or with null when the intent carries no dynamic link. */
    public Task<PendingDynamicLinkData> getDynamicLink(final Intent intent) {
        return new Task<>(new Callable<PendingDynamicLinkData>() {
            @Override
            public PendingDynamicLinkData call() {
                Uri data = intent.getData();
                String link = data == null || !data.isHierarchical() ? null : data.getQueryParameter("link");
                return link == null ? null : new PendingDynamicLinkData(Uri.parse(link));
            }
        });
    }
}
