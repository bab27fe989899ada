// Stand-in for Google Play services location (com.google.android.gms.location.SettingsClient), not the real library.
// Every request of the app asks for high accuracy, which needs the GPS of Android's LocationManager switched on.
// When it is off, the failure is resolvable through the system's location settings screen; without a GPS at all
// it cannot be resolved.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationSettingsResult result = check(context);
        if (result.getStatus().getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        // Here SETTINGS_CHANGE_UNAVAILABLE also comes as ResolvableApiException, with no intent;
        // the real client gives a plain ApiException.
        return Tasks.forException(new ResolvableApiException(result.getStatus()));
    }

    static LocationSettingsResult check(Context context) {
        LocationSettingsStates states = LocationSettingsStates.of(context);
        if (!states.isGpsUsable()) {
            if (!states.isGpsPresent()) {
                return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, null), states);
            }
            return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)), states);
        }
        return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS, null), states);
    }
}
