// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderApi),
// not the real library. The GoogleApiClient form of the fused location provider.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /**
     * This returns void; the library returns a PendingResult.
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
