/*
 * Shows one location on a Google Map. onCreate reads a name, latitude and longitude from the
 * intent extras and requests the map fragment asynchronously. onMapReady then places a titled
 * bus-icon marker at those coordinates, animates the camera there at zoom 15.5 and opens the
 * marker's info window. Any error while setting up the map is printed and leaves the map without a
 * marker.
 */
package com.galnofen.igps.activity;

import android.content.Intent;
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
 * Displays a Google Map with a marker for a given location.
 */
public final class LocationOnMapStoppageActivity extends AppCompatActivity implements OnMapReadyCallback {

  /** {@link GoogleMap} to display the location latitude and longitude. */
  private GoogleMap googleMap;

  private Bundle extras;
  private String locationName;
  /**
   * These stay null when the intent has no extras; the LatLng constructor in onMapReady then
   * fails, and the catch there prints the error.
   */
  private Double longitude,latitude;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_location_on_map_stoppage);


    // Location name and coordinates come from the intent extras.
    Intent i = getIntent();
    extras = i.getExtras();

    if (extras != null) {
      locationName = extras.getString("location");
      // Bundle.getDouble returns 0.0 for a missing key, so absent coordinates place the marker at
      // 0,0.
      longitude=extras.getDouble("longitude");
      latitude=extras.getDouble("latitude");
    }

    try {
      // If the fragment cannot be found or cast, the exception is swallowed and onMapReady is
      // never called.
      SupportMapFragment mapFragment =
              (SupportMapFragment)
                      getSupportFragmentManager()
                              .findFragmentById(R.id.map);
      mapFragment.getMapAsync(this);
    }
    catch (Exception e) {
    }

  }

  @Override
  public void onMapReady(GoogleMap map) {
    googleMap = map;

    try {
      googleMap.getUiSettings().setZoomControlsEnabled(true);


      LatLng latLng = new LatLng(latitude, longitude);


      MarkerOptions markerOptions = new MarkerOptions();
      markerOptions.position(latLng);
      markerOptions.title("Location:\t" + locationName );
      markerOptions.icon(
              BitmapDescriptorFactory
                      .fromResource(R.drawable.ic_action_mapbus));

      // Adding the new marker to the map
      Marker marker = googleMap.addMarker(markerOptions);

      // Move the camera to the coordinates.
      CameraPosition cameraPosition = new CameraPosition.Builder()
              .target(new LatLng(latitude, longitude))
              .zoom(15.5f)
              .build();

      // animateCamera moves to the target smoothly instead of jumping there.
      googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

      // Opens the title window right away, without waiting for the user to tap the marker.
      marker.showInfoWindow();
    } catch (Exception e) {
      e.printStackTrace();
    }


  }

}
