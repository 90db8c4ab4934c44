// Stand-in for Google Play services' LocationAvailability (play-services-location); the
// fused location stand-in never reports one.
package com.google.android.gms.location;

public class LocationAvailability {
}
