// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker), not the real library.
// A marker placed on a GoogleMap; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final Consumer<Marker> onRemove;
    private LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker, which passes how to take the marker off the map. */
    public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
        this.onRemove = onRemove;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public void remove() {
        onRemove.accept(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The stand-in map draws nothing, so the marker's turn is not kept. */
    public void setRotation(float rotation) {
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
