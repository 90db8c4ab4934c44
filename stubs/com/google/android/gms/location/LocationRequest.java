// Stand-in for Google Play services' LocationRequest (play-services-location).
package com.google.android.gms.location;

public class LocationRequest {

    private long mInterval;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    long getInterval() {
        return mInterval;
    }
}
