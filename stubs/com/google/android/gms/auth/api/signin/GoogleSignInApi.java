// Stand-in for Google Play services' GoogleSignInApi (play-services-auth). Sign-in is not rebuilt:
// the sign-in screen is started by its action, and its result is read from the intent that it
// returns, whose string extra "serverAuthCode" holds the code for the app's server.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** The account is null when the returned intent holds no code. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String serverAuthCode = data.getStringExtra("serverAuthCode");
        return new GoogleSignInResult(serverAuthCode == null ? null : new GoogleSignInAccount(serverAuthCode));
    }

    /** No account is kept here, so signing out always succeeds. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status());
    }
}
