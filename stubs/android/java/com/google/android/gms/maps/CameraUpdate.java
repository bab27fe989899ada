// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdate), not the real library.
// A change of the camera, applied by GoogleMap.moveCamera / animateCamera.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, View mapView);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
