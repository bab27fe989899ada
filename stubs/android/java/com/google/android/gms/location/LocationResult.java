// Stand-in for Google Play services location (com.google.android.gms.location.LocationResult), not the real library.
// The newest location.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
