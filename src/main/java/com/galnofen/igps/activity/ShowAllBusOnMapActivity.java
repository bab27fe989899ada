/*
 * Shows every bus of the branch on one map. onCreate inflates the map layout into BaseActivity's
 * content area. It then starts two independent operations: the map load and the
 * IGPS_AllBusLastLocationOnMap request. The reply is parsed into the buses list. showBuses draws
 * that list and runs both when the map becomes ready and when the reply arrives. Whichever of the
 * two finishes second draws the markers, and the null map guard covers the case where the reply
 * comes first.
 */
package com.galnofen.igps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galnofen.igps.R;
import com.galnofen.igps.base.BaseActivity;

import app.model.Layout;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows the last known position of every bus of the branch on one map (IGPS_AllBusLastLocationOnMap).
 */
public class ShowAllBusOnMapActivity extends BaseActivity implements OnMapReadyCallback {

    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final SoapClient soapClient = new SoapClient();
    private AppPreferences session;
    private GoogleMap googleMap;
    private ProgressDialog progressDialog;
    /**
     * Replaced with a new list on every parse, so showBuses only ever draws the latest reply.
     */
    private List<Layout> buses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches into contentWrapper, the container supplied by BaseActivity, so its header and
        // back button stay around the map.
        inflater.inflate(R.layout.activity_location_on_map_stoppage, contentWrapper, true);
        session = new AppPreferences(this);

        headerLogo.setText("All Buses");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // Started without waiting for the map; showBuses copes with either order.
        loadBuses();
    }

    private void loadBuses() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
        }
        // The request is built from the company, branch, branch user and bus type ids saved at
        // login. execute uses AsyncTask's default serial executor.
        new AllBusTask(this).execute("IGPS_AllBusLastLocationOnMap",
                requestBuilder.allBusLastLocationOnMap(session.getCompanyId(), session.getBranchId(),
                        session.getBranchUserId(), session.getBusTypeId()));
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Draws any buses already parsed; if the reply has not arrived yet the list is still
        // empty.
        showBuses();
    }

    /** One marker per bus with a position; the camera takes them all in. */
    private void showBuses() {
        if (googleMap == null) return;
        // Clearing first means a second call, one from each path, does not leave duplicate
        // markers.
        googleMap.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        int shown = 0;
        // Each drawn bus widens the bounds, and shown counts only the buses that actually got a
        // marker.
        for (Layout bus : buses) {
            // 0.0 is what the service sends for a bus that has never reported a position
            if (bus.getLatitude() == 0.0 || bus.getLongitude() == 0.0) continue;
            LatLng position = new LatLng(bus.getLatitude(), bus.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(position);
            markerOptions.title(bus.getBusNo());
            // A null location reads "Unknown"; the entry time is appended as stored.
            markerOptions.snippet((bus.getLocation() == null ? "Unknown" : bus.getLocation()) + "\nLast Receive:\t" + bus.getEntryTime());
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_mapbus));
            googleMap.addMarker(markerOptions);
            bounds.include(position);
            shown++;
        }
        // With one marker the bounds have no extent, so the camera centres on that point at a
        // fixed street-level zoom instead of fitting a box.
        if (shown == 1) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.build().getCenter(), 15.5f));
        } else if (shown > 1) {
            // Fits all markers with 100 pixels of padding on each side. With no markers shown, the
            // camera is not moved.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
    }

    /**
     * Unreadable XML gives no document and no node list, so the list stays empty and the caller
     * shows "No Data Available".
     */
    private void parseBuses(String xml, String tagName) {
        buses = new ArrayList<>();
        Document doc = soapClient.parseXml(xml);
        NodeList nodes = doc != null ? doc.getElementsByTagName(tagName) : null;
        if (nodes == null) return;
        for (int i = 0; i < nodes.getLength(); i++) {
            // Each field is read in its own try, so a missing tag or an unparsable number skips
            // only that setter.
            Element e = (Element) nodes.item(i);
            Layout bus = new Layout();
            try {
                bus.setBusId(Integer.parseInt(e.getElementsByTagName("BM_BusID").item(0).getTextContent()));
            } catch (Exception ex) {
            }
            try {
                bus.setBusNo(e.getElementsByTagName("BM_BusNo").item(0).getTextContent());
            } catch (Exception ex) {
            }
            try {
                bus.setLatitude(Double.parseDouble(e.getElementsByTagName("Latitude").item(0).getTextContent()));
            } catch (Exception ex) {
            }
            try {
                bus.setLongitude(Double.parseDouble(e.getElementsByTagName("Longitude").item(0).getTextContent()));
            } catch (Exception ex) {
            }
            try {
                bus.setLocation(e.getElementsByTagName("Location").item(0).getTextContent());
            } catch (Exception ex) {
            }
            try {
                bus.setEntryTime(e.getElementsByTagName("LD_EntryTime").item(0).getTextContent());
            } catch (Exception ex) {
            }
            // Added even when some fields failed; a bus left without usable coordinates is
            // filtered out by showBuses.
            buses.add(bus);
        }
    }

    /**
     * Holds the activity weakly so the request does not keep a closed screen alive.
     */
    private static class AllBusTask extends AsyncTask<String, Void, String> {

        private final WeakReference<ShowAllBusOnMapActivity> activityRef;

        AllBusTask(ShowAllBusOnMapActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            ShowAllBusOnMapActivity activity = activityRef.get();
            // Returns an empty string when the activity is gone; onPostExecute then finds it gone
            // as well and stops.
            return activity == null ? "" : activity.soapClient.sendSoapRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            ShowAllBusOnMapActivity activity = activityRef.get();
            if (activity == null) return;
            try {
                activity.progressDialog.dismiss();
            } catch (Exception e) {
            }
            // A null or empty reply is treated as a connection failure, and the map is left as it
            // was.
            if (TextUtils.isEmpty(result)) {
                activity.startActivity(new Intent(activity, InternetErrorActivity.class));
                return;
            }
            activity.parseBuses(result, "LastBusLocation");
            if (activity.buses.isEmpty()) {
                Toast.makeText(activity, "No Data Available", Toast.LENGTH_LONG).show();
            }
            // Redraws even when the list is empty, which clears any earlier markers.
            activity.showBuses();
        }
    }
}
