// Stand-in for Google Play services' GoogleSignInResult (play-services-auth).
package com.google.android.gms.auth.api.signin;

/**
 * Carries only the account, with no Status, unlike Play services' result, which also has getStatus
 * and isSuccess.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount mSignInAccount;

    GoogleSignInResult(GoogleSignInAccount signInAccount) {
        mSignInAccount = signInAccount;
    }

    public GoogleSignInAccount getSignInAccount() {
        return mSignInAccount;
    }
}
