// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdateFactory), not the real library.
// newLatLngBounds picks the largest zoom at which the box fits the map view (Web Mercator, 256 dp tiles).
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, view) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, view) -> new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, view) -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, view) -> {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            int widthPx = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
            int heightPx = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
            double width = Math.max(1, widthPx - 2 * padding) / metrics.density;
            double height = Math.max(1, heightPx - 2 * padding) / metrics.density;
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double zoom = Math.min(zoomToFit(width, lngFraction), zoomToFit(height, latFraction));
            return new CameraPosition(bounds.getCenter(), (float) Math.max(0, Math.min(MAX_ZOOM, zoom)), 0f, 0f);
        });
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    private static double zoomToFit(double sizeDp, double worldFraction) {
        return worldFraction <= 0 ? MAX_ZOOM : Math.log(sizeDp / 256.0 / worldFraction) / Math.log(2);
    }
}
