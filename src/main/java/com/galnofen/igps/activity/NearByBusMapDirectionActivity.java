/*
 * Shows a map with the user's position and a bus position passed in the intent, and draws a
 * driving route between them. onCreate reads the bus coordinates, asks for the map and sets up a
 * GoogleApiClient and a LocationRequest; once connected, onConnected subscribes to fused location
 * updates. Each update in onLocationChanged redraws two markers, fits the camera to them and
 * builds a directions URL, and building that URL also fires a usage report. DirectionsDownloadTask
 * fetches the directions JSON and DirectionsParseTask parses it off the main thread, then draws it
 * as a red polyline that replaces the previous one. The map, markers, polyline and distance and
 * duration text are fields shared between these callbacks.
 */
package com.galnofen.igps.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.storage.AppPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galnofen.igps.R;
import com.galnofen.igps.util.CrashHandler;
import com.galnofen.igps.util.DirectionsParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own map, marker, connection and location callback, so every listener registered
 * below is this same instance.
 */
public class NearByBusMapDirectionActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Null until onMapReady runs, and onLocationChanged skips its work while it is still null.
     */
    private GoogleMap map;
    private GoogleApiClient apiClient;
    /**
     * Set before the null check in onLocationChanged, so a null update also clears the previous
     * fix.
     */
    private Location lastLocation;
    /**
     * Both markers are kept so the next location update can remove them before adding fresh ones.
     */
    private Marker currentMarker;
    private Marker busMarker;
    private LocationRequest locationRequest;

    private Bundle extras;
    /**
     * Read once in onCreate, so the bus marker and the route destination stay fixed and only the
     * origin moves between updates.
     */
    private Double busLatitude, busLongitude;
    private String busName;

    /**
     * The previous route line, removed at the start of each parse result so at most one route is
     * left on the map.
     */
    private Polyline routePolyline;
    /**
     * Filled by DirectionsParseTask from the first two entries of each route path.
     */
    private String distanceText, durationText;
    /**
     * Rebuilt on every update with exactly the two markers whose positions the camera bounds are
     * built from.
     */
    private ArrayList<Marker> markers;

    /**
     * Supplies the company, branch and user ids that TrackerPostTask sends.
     */
    private AppPreferences session;

    // ======================== ACTIVITY LIFECYCLE ========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_bus_map_direction);
        // This sets the default handler for uncaught exceptions on every thread in the process,
        // not just this activity.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(this, NearByBusMapDirectionActivity.class.getSimpleName()));

        // The extras are read without a null check, so an intent with no extras at all throws. A
        // missing "Latitude" or "Longitude" gives 0.0 and a missing "BusName" gives null, rather than
        // an error.
        extras = getIntent().getExtras();
        busLatitude = extras.getDouble("Latitude");
        busLongitude = extras.getDouble("Longitude");
        busName = extras.getString("BusName");
        session = new AppPreferences(NearByBusMapDirectionActivity.this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_boarding);
        // onMapReady arrives later on the main thread, and location updates are ignored until it
        // has set map.
        mapFragment.getMapAsync(this);

        // Any exception in these three steps is swallowed, and the result of checkPlayServices is
        // not checked, so the client is built even when Play services are unavailable.
        try {
            checkPlayServices();
            buildApiClient();
            createLocationRequest();
        } catch (Exception e) { }
    }

    /**
     * The client is connected on every start and disconnected on every stop, so location updates
     * and route downloads pause while the screen is hidden.
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    // ======================== GOOGLE API CLIENT ========================

    private synchronized void buildApiClient() {
        // Registers this activity for connection success and failure and adds the location API.
        // connect returns at once and onConnected follows asynchronously.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();
        apiClient.connect();
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        map = gMap;
        // The early return happens only when fine and coarse location are both denied; either
        // permission is enough to enable the my-location layer and the marker listener.
        if (ContextCompat.checkSelfPermission(this,"android.permission.ACCESS_FINE_LOCATION")
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (map != null) {
            map.setMyLocationEnabled(true);
            map.setOnMarkerClickListener(this);
        }
    }

    /**
     * Connection failures and suspensions are ignored, so in those cases no location updates are
     * requested and the map gets no markers or route.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) { }

    @Override
    public void onConnectionSuspended(int i) { }

    @Override
    public void onConnected(Bundle bundle) {
        // Same permission rule as onMapReady; with neither permission granted, no updates are
        // requested.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates are delivered to onLocationChanged under locationRequest, which
        // createLocationRequest must already have built in onCreate.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    // ======================== LOCATION UPDATES ========================

    @Override
    public void onLocationChanged(Location location) {
        // This runs on every update, about once a minute given the request interval. Each run
        // redraws both markers and starts a fresh directions download.
        lastLocation = location;
        if (lastLocation == null || map == null) return;

        try {
            if (currentMarker != null) {
                // The user's marker and the bus marker are removed before being redrawn.
                currentMarker.remove();
            }
            if (busMarker != null) {
                busMarker.remove();
            }
            markers = new ArrayList<>();

            LatLng currentLatLng = new LatLng(
                    lastLocation.getLatitude(), lastLocation.getLongitude());
            currentMarker = map.addMarker(new MarkerOptions()
                    .position(currentLatLng)
                    .title("Current Location")
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.man_marker_map)));
            markers.add(currentMarker);

            map.getUiSettings().setZoomControlsEnabled(true);

            // Same coordinates as currentLatLng; this copy is the origin passed to the directions
            // URL.
            LatLng sourceLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            LatLng destLatLng = new LatLng(busLatitude, busLongitude);

            // busMarker keeps the reference for removal on the next update, while destMarker is
            // used for the info window and the bounds list.
            Marker destMarker = busMarker = map.addMarker(new MarkerOptions()
                    .position(destLatLng)
                    .title(busName)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_action_mapbus)));
            // Shows the bus name above the bus marker without the user having to tap it.
            destMarker.showInfoWindow();
            markers.add(destMarker);

            // Example: user at (12.90, 77.50) and bus at (12.95, 77.60) give bounds from (12.90,
            // 77.50) to (12.95, 77.60), and the camera keeps 100 pixels of padding around them.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                boundsBuilder.include(marker.getPosition());
            }
            CameraUpdate cu = CameraUpdateFactory
                    .newLatLngBounds(boundsBuilder.build(), 100);
            // moveCamera jumps to the bounds at once, and animateCamera then targets the same
            // bounds.
            map.moveCamera(cu);
            map.animateCamera(cu);

            // Building the URL also starts a TrackerPostTask, so every location update sends one
            // usage report as well as one directions request.
            String url = getDirectionsUrl(sourceLatLng, destLatLng);
            DirectionsDownloadTask downloadTask = new DirectionsDownloadTask();
            downloadTask.execute(url);
        } catch (Exception e) { }
    }

    // ======================== DIRECTIONS ========================

    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Each URL build sends a usage report as a side effect, on its own background task.
        new TrackerPostTask().execute();
        // Example: origin (12.9, 77.5) and destination (12.95, 77.6) give the query
        // origin=12.9,77.5&destination=12.95,77.6&sensor=false, followed by &key= and the
        // maps_api_key string resource.
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        String maps_api_key_val = getResources().getString(R.string.maps_api_key);
        // The host comes from the igps.google.url system property when it is set, otherwise the
        // public Google Maps host, and the path asks for a JSON response.
        return System.getProperty("igps.google.url", "https://maps.googleapis.com") + "/maps/api/directions/"
                + output + "?" + parameters + "&key=" + maps_api_key_val;
    }

    /**
     * Returns the whole response body with its line breaks dropped, since readLine strips them and
     * the lines are appended directly.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        // Any failure while connecting or reading is swallowed and the caller gets an empty
        // string; only an IOException from close in the finally block reaches the caller.
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
        } finally {
            // If openConnection or getInputStream failed, iStream or urlConnection is still null
            // here, and there is nothing of it to close.
            if (iStream != null) iStream.close();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return data;
    }

    // ======================== LOCATION REQUEST ========================

    private void createLocationRequest() {
        // Asks for a fix every 120000 ms (two minutes) and accepts one every 60000 ms (one minute)
        // at most, and only after at least 100 metres of movement.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(120000);
        locationRequest.setFastestInterval(60000);
        locationRequest.setSmallestDisplacement(100);
        locationRequest.setPriority(100);
    }

    // ======================== UTIL ========================

    private boolean checkPlayServices() {
        // A result of 0 means Play services are available. Any other code shows the library's
        // resolution dialog when the user can fix it, and a toast otherwise.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != 0) {
            if (googleAPI.isUserResolvableError(result)) {
                Dialog dialog = googleAPI.getErrorDialog(this, result,
                        502);
                dialog.show();
            } else {
                Toast.makeText(this, "This device is not supported.",
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker behaviour of centring on the marker and
        // opening its info window.
        return false;
    }

    /**
     * Joins the object's keys and values as form fields in the order keys() returns them,
     * URL-encoding both as UTF-8. For example {GMU_PageName: iGPS, GMU_PNRNo: 0} becomes
     * GMU_PageName=iGPS&GMU_PNRNo=0, and an empty object gives an empty string.
     */
    private String toQueryString(JSONObject jo) throws Exception {
        StringBuilder sb = new StringBuilder();
        Iterator<String> keys = jo.keys();
        boolean isFirst = true;
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jo.get(key);
            // isFirst keeps the separator off the first pair, so the string has no leading
            // ampersand.
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(key, "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return sb.toString();
    }

    // ======================== INNER ASYNC TASKS ========================

    // Reports the opened page with the session's company, branch and user ids
    class TrackerPostTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The endpoint comes from the igps.usage.url system property, with a fixed default
                // when it is unset.
                String url = System.getProperty("igps.usage.url", "https://usage.example/Tracker/MUT_Anroid");

                JSONObject postData = new JSONObject();
                postData.put("GMU_PageName", "iGPS");
                postData.put("GMU_PNRNo", "0");
                postData.put("CM_CompanyID", session.getCompanyId());
                postData.put("BM_BranchID", session.getBranchId());
                postData.put("BUM_BranchUserID", session.getBranchUserId());

                URL urlObj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                // Both timeouts are 15 seconds, and doOutput lets getOutputStream carry the form
                // body of the POST.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is sent form-encoded, exactly as toQueryString produced it.
                writer.write(toQueryString(postData));
                writer.flush();
                writer.close();
                os.close();

                // Only the first line of a 200 response is kept. Any other status becomes the text
                // false followed by the code, an exception becomes Exception plus its message, and
                // onPostExecute ignores all three.
                int responseCode = conn.getResponseCode();
                Object responseText;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuffer response = new StringBuffer("");
                    String line = reader.readLine();
                    if (line != null) {
                        response.append(line);
                    }
                    reader.close();
                    responseText = response.toString();
                } else {
                    responseText = new String("false : " + responseCode);
                }
                return responseText.toString();
            } catch (Exception e) {
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) { }

        @Override
        protected void onPreExecute() { }
    }

    /**
     * Runs downloadUrl off the main thread and passes the body, which may be empty, to a new parse
     * task started from the main thread.
     */
    private class DirectionsDownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                // Only the first URL argument is used.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                DirectionsParseTask parseTask = new DirectionsParseTask();
                parseTask.execute(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the directions JSON into routes, each a list of string maps, on a background thread,
     * and draws them on the main thread.
     */
    private class DirectionsParseTask
            extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        /**
         * Written in doInBackground and read in onPostExecute for the error toast; AsyncTask runs
         * the two in that order.
         */
        String routeStatus;

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            List<List<HashMap<String, String>>> routes = null;
            try {
                // An empty body makes this constructor throw, which leaves both routes and
                // routeStatus null, so the toast later reads Error.
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionsParser parser = new DirectionsParser();
                routeStatus = parser.getStatus(jObject);
                // Routes are parsed only for an OK status, compared ignoring case; any other
                // status leaves routes null and becomes the toast text.
                if (routeStatus != null && routeStatus.equalsIgnoreCase("OK")) {
                    routes = parser.parseRoutes(jObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            PolylineOptions lineOptions = null;
            // The old route is removed even when the new result is empty or failed, so a failed
            // request clears the route from the map.
            if (routePolyline != null) {
                try {
                    routePolyline.remove();
                } catch (Exception e) { }
            }

            if (result != null && result.size() > 0) {
                try {
                    for (int i = 0; i < result.size(); i++) {
                        ArrayList<LatLng> points = new ArrayList<>();
                        lineOptions = new PolylineOptions();
                        List<HashMap<String, String>> path = result.get(i);

                        // In each path, index 0 carries the distance text, index 1 the duration
                        // text, and points start at index 2; for example a path of five maps gives
                        // three LatLng points.
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);
                            if (j == 0) {
                                distanceText = point.get("distance");
                                continue;
                            } else if (j == 1) {
                                durationText = point.get("duration");
                                continue;
                            }
                            // A missing or non-numeric lat or lng throws here, and the empty catch
                            // then drops the whole result, so no line is drawn.
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            points.add(new LatLng(lat, lng));
                        }
                        lineOptions.addAll(points);
                        lineOptions.width(10);
                        lineOptions.color(Color.RED);
                    }
                    // addPolyline runs once, after the loop, with the options built for the last
                    // route, so when there are several routes only the last is drawn.
                    routePolyline = map.addPolyline(lineOptions);
                } catch (Exception e) { }
            } else {
                // The toast shows the directions status text when there is one, and Error
                // otherwise.
                Toast.makeText(NearByBusMapDirectionActivity.this,
                        routeStatus != null && routeStatus.length() > 0 ? routeStatus : "Error",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // ======================== BUTTON HANDLERS ========================

    @Override
    public void onBackPressed() {
        // Back just finishes this activity.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
