// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderClient),
// not the real library. Reads the device's location from Android's LocationManager (see DeviceLocation).
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        new DeviceLocation.Updates(context, request, looper, location -> callback.onLocationResult(new LocationResult(location)));
    }
}
