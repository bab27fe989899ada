// Stand-in for Google Play services location (com.google.android.gms.location.LocationSettingsResponse),
// not the real library.
package com.google.android.gms.location;

/**
 * Unlike the real response, this has no getLocationSettingsStates.
 */
public final class LocationSettingsResponse {
}
