// Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config); the app
// sets none of them.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
