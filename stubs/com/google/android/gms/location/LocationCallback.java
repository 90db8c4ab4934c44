// Stand-in for Google Play services' LocationCallback (play-services-location).
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    /** The stand-in reports no availability changes. */
    public void onLocationAvailability(LocationAvailability availability) {
    }
}
