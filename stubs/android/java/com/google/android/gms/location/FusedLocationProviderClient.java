// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderClient),
// not the real library. Reads the device's location from Android's LocationManager (see DeviceLocation).
// As the fused provider does, it keeps one request per callback, whichever client made it.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final Map<LocationCallback, DeviceLocation.Updates> updates = new HashMap<>();
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * This returns nothing here; the library returns a Task.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        updates.put(callback, new DeviceLocation.Updates(context, request, looper, location -> callback.onLocationResult(new LocationResult(location))));
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        DeviceLocation.Updates old = updates.remove(callback);
        if (old != null) {
            old.stop();
        }
        return Tasks.forResult(null);
    }
}
