// Stand-in for Google Play services location (com.google.android.gms.location.SettingsClient), not the real library.
// Checks the requests against the providers that Android's LocationManager has switched on: a request of
// high accuracy needs GPS, the others GPS or network. When they are off, the failure is resolvable through
// the system's location settings screen; without a GPS at all it cannot be resolved.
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
        LocationSettingsResult result = check(context, request);
        if (result.getStatus().isSuccess()) {
            return Tasks.forResult(new LocationSettingsResponse(result.getLocationSettingsStates()));
        }
        return Tasks.forException(new ResolvableApiException(result.getStatus()));
    }

    static LocationSettingsResult check(Context context, LocationSettingsRequest request) {
        LocationSettingsStates states = LocationSettingsStates.of(context);
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            int priority = locationRequest.getPriority();
            boolean satisfied = priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? states.isGpsUsable() : states.isLocationUsable();
            if (!satisfied) {
                if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && !states.isGpsPresent()) {
                    return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                            "This device has no GPS", null), states);
                }
                return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        "Location is switched off", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)), states);
            }
        }
        return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS), states);
    }
}
