// Part of the stand-in for Google Play services location (not the real library): the fused location is read
// from Android's LocationManager, so a Robolectric run gives the phone a position with ShadowLocationManager
// (setLastKnownLocation / simulateLocation).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

final class DeviceLocation {
    interface Sink {
        void deliver(Location location);
    }

    private DeviceLocation() {
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of any provider, or null. */
    static Location last(Context context) {
        LocationManager manager = manager(context);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Updates from every provider but the passive one, starting with the last known location. */
    static final class Updates implements android.location.LocationListener {
        private final LocationManager manager;
        private final Sink sink;
        private boolean active = true;

        Updates(Context context, LocationRequest request, Looper looper, Sink sink) {
            this.manager = manager(context);
            this.sink = sink;
            // The stub asks each provider for the faster rate: an interval of 10000 and a fastest
            // interval of 5000 give 5000 ms.
            long minTime = Math.min(request.getInterval(), request.getFastestInterval());
            for (String provider : manager.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, minTime, request.getSmallestDisplacement(), this, looper);
                }
            }
            final Location known = last(context);
            if (known != null) {
                new Handler(looper).post(() -> onLocationChanged(known));
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            if (active) {
                sink.deliver(location);
            }
        }

        void stop() {
            active = false;
            manager.removeUpdates(this);
        }
    }
}
