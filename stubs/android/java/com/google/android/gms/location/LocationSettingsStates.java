// Stand-in for Google Play services location (com.google.android.gms.location.LocationSettingsStates),
// not the real library. Whether the device has a GPS and whether it is switched on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

public final class LocationSettingsStates {
    private final boolean gpsPresent;
    private final boolean gpsUsable;

    private LocationSettingsStates(boolean gpsPresent, boolean gpsUsable) {
        this.gpsPresent = gpsPresent;
        this.gpsUsable = gpsUsable;
    }

    static LocationSettingsStates of(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return new LocationSettingsStates(manager.getAllProviders().contains(LocationManager.GPS_PROVIDER),
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public boolean isGpsPresent() {
        return gpsPresent;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }
}
