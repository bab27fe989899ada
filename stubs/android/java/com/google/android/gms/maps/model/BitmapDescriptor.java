// Stand-in for Google Maps (com.google.android.gms.maps.model.BitmapDescriptor), not the real library.
// Names a marker image: a drawable resource, or the default pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only: the drawable resource id, or 0 for the default pin. */
    public int getResourceId() {
        return resourceId;
    }
}
