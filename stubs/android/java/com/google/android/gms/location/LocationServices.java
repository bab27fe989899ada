// Stand-in for Google Play services location (com.google.android.gms.location.LocationServices), not the real
// library. Entry points to the fused location provider and the location settings check, both backed by
// Android's LocationManager. Updates requested through a GoogleApiClient end when it disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final Map<LocationListener, DeviceLocation.Updates> updates = new HashMap<>();

        @Override
        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            stop(listener);
            updates.put(listener, new DeviceLocation.Updates(client.getContext(), request, Looper.myLooper(), location -> {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                } else {
                    stop(listener);
                }
            }));
        }

        private void stop(LocationListener listener) {
            DeviceLocation.Updates old = updates.remove(listener);
            if (old != null) {
                old.stop();
            }
        }
    };

    /**
     * The request argument is ignored here, and only the GPS provider's state is checked; the real
     * Settings API checks what the request asks for.
     */
    public static final SettingsApi SettingsApi = (client, request) ->
            new PendingResult<>(SettingsClient.check(client.getContext()));

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
