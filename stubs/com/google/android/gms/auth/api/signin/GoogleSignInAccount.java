// Stand-in for Google Play services' GoogleSignInAccount (play-services-auth).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mServerAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        mServerAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
