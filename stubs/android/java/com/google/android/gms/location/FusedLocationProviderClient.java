// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderClient),
// not the real library. Reads the device's location from Android's LocationManager (see DeviceLocation).
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Context context;
    private final Map<LocationCallback, DeviceLocation.Updates> updates = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        updates.put(callback, new DeviceLocation.Updates(context, request, looper,
                location -> callback.onLocationResult(DeviceLocation.result(location))));
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        DeviceLocation.Updates old = updates.remove(callback);
        if (old != null) {
            old.stop();
        }
        return Tasks.forResult(null);
    }
}
