// Stand-in for Google Play services location (com.google.android.gms.location.LocationSettingsRequest),
// not the real library. The location requests whose settings are to be checked; the check (SettingsClient)
// reads none of their values, as every request of the app asks for high accuracy.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        /** The stand-in has no settings dialog, so there is nothing to show. */
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
