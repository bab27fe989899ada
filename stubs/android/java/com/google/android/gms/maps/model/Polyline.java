// Stand-in for Google Maps (com.google.android.gms.maps.model.Polyline), not the real library.
// A line drawn on a GoogleMap; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.function.Consumer;

public final class Polyline {
    private final Consumer<Polyline> onRemove;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline, which passes how to take the line off the map. */
    public Polyline(PolylineOptions options, Consumer<Polyline> onRemove) {
        this.onRemove = onRemove;
        // This shares the options' list, so later adds to them change this line, unlike the real
        // one.
        points = options.getPoints();
    }

    public void remove() {
        onRemove.accept(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
