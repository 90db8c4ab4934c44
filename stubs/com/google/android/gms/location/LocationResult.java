// Stand-in for Google Play services' LocationResult (play-services-location).
package com.google.android.gms.location;

import android.location.Location;

/**
 * Holds the one Location passed in, unlike Play services' result, which keeps a list and returns
 * the newest from getLastLocation.
 */
public class LocationResult {

    private final Location mLastLocation;

    LocationResult(Location lastLocation) {
        mLastLocation = lastLocation;
    }

    public Location getLastLocation() {
        return mLastLocation;
    }
}
