/*
 * Shows one trip position on a map. onCreate reads the location name and the coordinates from the
 * intent extras, where the coordinates arrive as text and are parsed into doubles. It then
 * requests the map asynchronously. onMapReady places one bus-icon marker there, animates the
 * camera to it and opens its info window.
 */
package com.galnofen.igps.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galnofen.igps.R;

/**
 * Shows where the bus was at one trip of the trip list: a marker at the trip's position.
 * TrackAndTripActivity hands the coordinates on as text.
 */
public class ShowBusOnMapTrackTripsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private String locationName;
    /**
     * Both stay 0.0 when the intent has no extras, and the marker is then placed at 0,0.
     */
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_on_map_stoppage);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            locationName = extras.getString("location");
            // A missing extra or text that is not a number makes parseDouble throw here, before
            // the map is requested.
            latitude = Double.parseDouble(extras.getString("latitude"));
            longitude = Double.parseDouble(extras.getString("longitude"));
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        LatLng latLng = new LatLng(latitude, longitude);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        // The location name goes in the title because this marker has no snippet; a null name
        // prints as "null".
        markerOptions.title("Location:\t" + locationName);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_mapbus));
        Marker marker = googleMap.addMarker(markerOptions);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(15.5f)
                .build();
        // Animated rather than moved, so the map visibly glides from its default view to the
        // position.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Called after addMarker so the title shows without a tap.
        marker.showInfoWindow();
    }
}
