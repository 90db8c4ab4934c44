// Stand-in for Google Play services' Status (play-services-base); the app reads nothing of it.
package com.google.android.gms.common.api;

public class Status {
}
