// Stand-in for Google Play services location (com.google.android.gms.location.LocationCallback), not the real library.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
