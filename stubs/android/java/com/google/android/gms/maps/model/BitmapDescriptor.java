// Stand-in for Google Maps (com.google.android.gms.maps.model.BitmapDescriptor), not the real library.
// Names a marker image; the stand-in map draws nothing, so nothing reads which.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
