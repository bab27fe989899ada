package com.galnofen.igps.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a bus marker from its previous fix to the new one in small steps on the main thread,
 * turned to the direction of travel.
 */
public class MarkerAnimator {

    private static final long DURATION_MS = 1000;
    private static final long FRAME_MS = 16;

    /**
     * @param followCamera   when true the camera is moved to the new position as well
     * @param rotationOffset degrees added to the bearing (0 for an icon that points north)
     * @param callback       told when the marker has reached {@code to}
     */
    public static void animateMarker(final Marker marker, final boolean followCamera, final GoogleMap map,
                                     final LatLng from, final LatLng to, int rotationOffset,
                                     final GoogleMap.CancelableCallback callback) {
        // With nothing to move or nowhere to go, the callback hears onCancel, never onFinish.
        if (marker == null || to == null) {
            if (callback != null) callback.onCancel();
            return;
        }
        // The camera moves before the early return below, so it follows even when the marker just
        // jumps.
        if (followCamera && map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(to));
        }
        // With no previous fix or no movement, the marker jumps and keeps its rotation. The
        // bearing between equal points would be 0 and turn the icon north.
        if (from == null || from.equals(to)) {
            marker.setPosition(to);
            if (callback != null) callback.onFinish();
            return;
        }
        marker.setRotation((float) (bearing(from, to) + rotationOffset));

        // Marker and map calls must run on the main thread, whatever thread called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // t is the elapsed fraction of DURATION_MS. For example, 500 ms in gives t = 0.5,
                // the marker halfway. Each frame reads the clock again, so a late frame jumps
                // ahead instead of stretching the animation.
                float t = (SystemClock.uptimeMillis() - start) / (float) DURATION_MS;
                if (t < 1f) {
                    marker.setPosition(new LatLng(
                            from.latitude + (to.latitude - from.latitude) * t,
                            from.longitude + (to.longitude - from.longitude) * t));
                    // A 16 ms delay gives about 60 frames over the one second.
                    handler.postDelayed(this, FRAME_MS);
                } else {
                    // t rarely lands on exactly 1, so the last frame snaps to the exact target
                    // before reporting onFinish.
                    marker.setPosition(to);
                    if (callback != null) callback.onFinish();
                }
            }
        });
    }

    /** Initial bearing from one point to another, in degrees clockwise from north. */
    private static double bearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        // atan2 gives -180..180 degrees; adding 360 and taking the remainder maps this to 0..360.
        // For example, -90 becomes 270 (west).
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
