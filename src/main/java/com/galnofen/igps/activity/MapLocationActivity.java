package com.galnofen.igps.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galnofen.igps.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one bus on a map: a marker at its last position, titled with the bus number, whose info
 * window gives the place, the last receive time and the route. Opened from the location icon of
 * the bus rows (BusInfoAdapter, NearestBusAdapter, NearestBusAdapter2). A bus without a position
 * (latitude and longitude 0) gets no marker, only a message.
 */
public class MapLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    private double latitude;
    private double longitude;
    private String busNo;
    private String location;
    private String entryTime;
    private String routeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_on_map_stoppage);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra reads as 0.0, the same as a bus without a position.
            latitude = extras.getDouble("LATITUDE");
            longitude = extras.getDouble("LONGITUDE");
            busNo = extras.getString("BUSNO");
            location = extras.getString("LOCATION");
            entryTime = extras.getString("ENTRYTIME");
            routeName = extras.getString("ROUTENAME");
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Without extras all fields keep their defaults, so onMapReady shows the message.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only both coordinates at exactly 0 count as no position; one zero alone still gets a
        // marker.
        if (latitude == 0.0d && longitude == 0.0d) {
            Toast.makeText(this, "Location Not Available", Toast.LENGTH_LONG).show();
            return;
        }
        LatLng position = new LatLng(latitude, longitude);
        // An empty or null place and time show as "Unknown" and "-". The route line is added only
        // when a route is given.
        String snippet = "Location:\t" + (TextUtils.isEmpty(location) ? "Unknown" : location)
                + "\nLast Receive:\t" + (TextUtils.isEmpty(entryTime) ? "-" : entryTime);
        if (!TextUtils.isEmpty(routeName)) {
            snippet += "\nRoute:\t" + routeName;
        }
        Marker marker = googleMap.addMarker(new MarkerOptions().position(position).title(busNo).snippet(snippet));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(position).zoom(15.5f).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Opened at once so the snippet shows without a tap.
        marker.showInfoWindow();
    }
}
