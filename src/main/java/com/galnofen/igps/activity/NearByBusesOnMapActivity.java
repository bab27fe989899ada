/*
 * Shows the user's position and nearby vehicles on a Google map, each with its road distance from
 * the user. Once location permission and device settings allow it, a fused location callback
 * stores each fix and, on the first fix after start or a refresh, sends a SOAP vehicle request.
 * The vehicle positions in the reply are filtered, sorted and sent in slices of up to 20 to the
 * Distance Matrix web API, with the stored fix as origin. The batch fields, the distances list and
 * distanceJson are shared between successive DistanceMatrixTask runs, each of which starts the
 * next until every vehicle has a distance, and only then are the vehicle markers drawn. A
 * once-per-second timer keeps a date-time label current, and onDestroy stops the timer, the API
 * client and the location updates.
 */
package com.galnofen.igps.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.galnofen.igps.R;
import com.galnofen.igps.base.BaseActivity;
import com.galnofen.igps.util.CrashHandler;

import app.model.Badge;
import app.model.Contact;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Also implements the legacy GoogleApiClient callbacks and LocationListener for a second, slower
 * location feed; onRefresh, onConnectionSuspended and onConnectionFailed do nothing.
 */
public class NearByBusesOnMapActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, SwipeRefreshLayout.OnRefreshListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {


    /**
     * Requested together under request code 510, and onRequestPermissionsResult needs both to be
     * granted before tracking starts.
     */
    private final String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private GoogleApiClient apiClient;
    private GoogleMap map;
    /**
     * Lets only the first location result after creation or a refresh send the vehicle request;
     * the location callback clears it and the refresh button sets it again.
     */
    private boolean needsFetch = true;
    /**
     * Rebuilt on each vehicle reply: its first entry is the user's marker, followed by one marker
     * per vehicle once all distances have arrived.
     */
    private ArrayList<Marker> busMarkers;
    /**
     * Origin of the Distance Matrix request and position of the user marker; both location feeds
     * write it, so it holds whichever fix arrived last.
     */
    private Location currentLocation;
    /**
     * Filtered, longitude-sorted vehicles from the last SOAP reply; entry i here pairs with entry
     * i in distances.
     */
    private List<Contact> buses;
    /**
     * The slice of buses sent in the current Distance Matrix request.
     */
    private List<Contact> batch;
    /**
     * Distance results appended in request order, one per element of each reply; its size marks
     * where the next slice starts.
     */
    private List<Contact> distances;
    private List<Badge> busNames;
    private LocationRequest locationRequest;
    private Location latestLocation;
    private final SoapClient webService;
    /**
     * Body of the latest Distance Matrix reply, written on the background thread and parsed in
     * onPostExecute; empty after any failure.
     */
    private String distanceJson;
    /**
     * One dialog shared by both tasks: created in VehicleDataTask.onPreExecute, shown again while
     * distances load, and dismissed when the full batches are done or parsing fails.
     */
    private ProgressDialog progressDialog;
    private TextView timerText;
    /**
     * batchStart and batchEnd bound the current slice of buses, batchCount is buses.size() / 20
     * and batchIndex counts the batches sent; the constructor sets the first slice to 0..20.
     */
    private int batchStart, batchEnd, batchCount, batchIndex;
    private final SoapRequestBuilder requestBuilder;
    private AppPreferences session;
    /**
     * A separate BaseActivity instance, used here only to hold the refresh and back button fields.
     */
    private final BaseActivity actionButtons;

    /**
     * The You are here marker, removed and redrawn on each vehicle reply.
     */
    private Marker userMarker;
    private SettingsClient settingsClient;
    private OkHttpClient httpClient;
    private FusedLocationProviderClient locationClient;
    private LocationSettingsRequest settingsRequest;
    /**
     * The current fused callback, kept so it can be removed before a new one is registered and
     * again in onDestroy.
     */
    private LocationCallback locationCallback;
    /**
     * Drives the clock label and is cancelled in onDestroy.
     */
    private Timer timer;


    public NearByBusesOnMapActivity() {
        requestBuilder = new SoapRequestBuilder();
        webService = new SoapClient();
        distanceJson = "";
        batchIndex = 0;
        batchCount = 0;
        batchEnd = 20;
        batchStart = 0;
        actionButtons = new BaseActivity();
    }

    /**
     * Request code 1 comes from startResolutionForResult in checkLocationSettings: if the user
     * turns location on, tracking restarts, and a cancel shows a toast. Code 510 with RESULT_OK
     * also restarts tracking, and every other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 510: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationTracking();
                        break;
                    default:
                        break;
                }
                break;
            }
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationTracking();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(this, "Location not enabled, user cancelled.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Wires up the views, starts the clock, the legacy API client and the slower request, then
     * either asks for location permission or goes straight to startLocationTracking, which leads
     * to the first vehicle fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_near_by_bus_map_direction, contentWrapper, true);


        // From here on, uncaught exceptions on threads that have no handler of their own go to
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "NearByBusesOnMapActivity"));
        session = new AppPreferences(NearByBusesOnMapActivity.this);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_boarding);
        // The map arrives later in onMapReady; until then map is null and processVehicleLocations
        // draws nothing.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        timerText = (TextView) findViewById(R.id.txt_timer);
        actionButtons.refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
        actionButtons.refreshButton.setVisibility(View.VISIBLE);
        // A refresh clears every marker, sets needsFetch again and reruns the settings check, so a
        // fresh vehicle fetch follows the next location fix.
        actionButtons.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map != null) {
                    map.clear();
                }
                needsFetch = true;
                startLocationTracking();
            }
        });


        try {
            timer = new Timer();
            // The Handler is created on the main thread, so the posted Runnable runs on the UI
            // thread while the TimerTask itself runs on the timer's thread.
            final Handler handler = new Handler();
            // Fires at once and then every 1000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Date dateobj = new Date();
                                // Full weekday and month names, two-digit day, four-digit year and
                                // 24-hour time, in the device's locale.
                                SimpleDateFormat df = new SimpleDateFormat("EEEE MMMM dd, yyyy HH:mm:ss", Locale.getDefault());
                                String curDateTime = df.format(dateobj);

                                timerText.setText(curDateTime);

                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            }, 0, 1000);
        } catch (Exception ignored) {
        }


        actionButtons.backButton = (ImageButton) findViewById(R.id.back_btn);
        actionButtons.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // An exception from any of these three setup steps is swallowed, so the screen still goes
        // on to the permission check below.
        try {
            checkPlayServices();
            connectGoogleApi();
            createLocationRequest();
        } catch (Exception ignored) {
        }

        // Below Android M permissions are granted at install, so tracking starts at once;
        // otherwise a missing permission defers it to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(this, locationPermissions)) {
            ActivityCompat.requestPermissions(this, locationPermissions, 510);
        } else {
            startLocationTracking();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    /**
     * Builds a client for the legacy location API, with this activity as both callback listeners,
     * and connects it; onConnected then starts the slower update feed.
     */
    private synchronized void connectGoogleApi() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        this.apiClient = builder.build();
        apiClient.connect();
    }


    /**
     * Returns true only when Play services reports 0, which is ConnectionResult.SUCCESS. A fixable
     * error shows Google's dialog with request code 502, and any other error shows a toast.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != 0) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 502).show();
            } else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    /**
     * The slower request for the legacy feed: every 2 minutes, no faster than every minute, only
     * after 100 m of movement, at priority 100, which is PRIORITY_HIGH_ACCURACY.
     */
    private void createLocationRequest() {
        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(120000);
        this.locationRequest.setFastestInterval(60000);
        this.locationRequest.setSmallestDisplacement(100.0f);
        this.locationRequest.setPriority(100);
    }


    /**
     * Returns without updates when neither location permission is granted (0 is
     * PERMISSION_GRANTED). It reads locationRequest when the client connects, and by then
     * startLocationTracking may already have replaced that field with its own faster request.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onRefresh() {
    }


    /**
     * The map is stored either way, so later vehicle replies can draw on it; the my-location layer
     * and the marker click listener are set only when a location permission is held.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return;
        }
        if (this.map != null) {
            map.setMyLocationEnabled(true);
            map.setOnMarkerClickListener(this);
        }
    }


    /**
     * Returning false keeps the map's default behaviour of centring on the marker and opening its
     * info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }


    /**
     * Called by the legacy feed and, directly, by the fused callback, so both feeds keep
     * currentLocation current.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }

    /**
     * Returns false as soon as any permission is not granted. Below Android M, or with a null
     * context or array, it returns true without checking.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }



    /**
     * Replaces the fused client, the settings client and locationRequest with a high-accuracy
     * request, then checks the device settings against it. Every tracking restart passes through
     * here: from onCreate, the refresh button, the permission result and the settings result.
     */
    private void startLocationTracking() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        LocationRequest request = new LocationRequest();
        locationRequest = request;
        // The 500 ms fastest interval caps delivery, so fixes come no more often than twice a
        // second despite the 100 ms interval.
        request.setInterval(100L);
        locationRequest.setFastestInterval(500L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
        checkLocationSettings();
    }

    /**
     * Asks the settings client whether settingsRequest can be met, so startLocationTracking must
     * have set settingsClient and settingsRequest first. Success starts fused updates; a failure
     * either launches the system resolution dialog, shows a toast or, on a SUCCESS status,
     * restarts tracking.
     */
    private void checkLocationSettings() {
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(settingsRequest);

        // OK Callback
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            @SuppressLint("MissingPermission")
            public void onSuccess(LocationSettingsResponse result) {
                // Each call to checkLocationSettings that succeeds registers a new
                // LocationCallback on the current looper, in place of the earlier one.
                if (locationCallback != null) {
                    locationClient.removeLocationUpdates(locationCallback);
                }
                // The listener is bound to this activity, so onSuccess runs on the main thread and
                // Looper.myLooper() delivers the updates there.
                locationClient.requestLocationUpdates(locationRequest,
                        locationCallback = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult result) {
                                latestLocation = result.getLastLocation();
                                currentLocation = latestLocation;

                                // The fix was stored just above, so currentLocation is set before
                                // processVehicleLocations reads it as the distance origin.
                                if (needsFetch) {
                                    // The body is built from stored session values plus the
                                    // constants -1, 0 and "0" as passed; the SOAP method name goes
                                    // separately as the task's first parameter.
                                    String payLoad = requestBuilder.statusWiseVehicleDetail(session.getCompanyId(), -1, 0, session.getTotalBusCount(), session.getBranchId(), session.getBranchUserId(), "0");
                                    new VehicleDataTask("IGPS_StatusWiseVehicleDetail", NearByBusesOnMapActivity.this).execute(new String[]{"IGPS_StatusWiseVehicleDetail", payLoad});
                                    // Cleared right after the task starts, so the fixes that
                                    // follow do not start more fetches until a refresh sets the
                                    // flag again.
                                    needsFetch = false;
                                }

                                onLocationChanged(result.getLastLocation());
                            }
                        }, Looper.myLooper());
            }
        });

        // Failure Callback
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception ex) {
                // Casts the failure to ApiException; its status code picks the branch, and any
                // code not listed is ignored.
                int statusCode = ((ApiException) ex).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // The user's answer to the system dialog comes back in onActivityResult
                        // with request code 1; if the dialog cannot be sent, the failure is
                        // ignored.
                        try {
                            ((ResolvableApiException) ex).startResolutionForResult(NearByBusesOnMapActivity.this, 1);
                        } catch (IntentSender.SendIntentException ignored) {

                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Toast.makeText(NearByBusesOnMapActivity.this, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                        break;
                    // A SUCCESS status reaching this listener reruns the whole tracking setup.
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationTracking();
                        break;
                }
            }
        });
    }


    /**
     * Fetches driving distances from currentLocation to one pipe-separated slice of destinations
     * and appends them to distances. onPostExecute then either starts the task for the next slice
     * or draws the vehicle markers.
     */
    private class DistanceMatrixTask extends AsyncTask<String, Void, String> {
        final String destinations;

        DistanceMatrixTask(String destinations) {
            this.destinations = destinations;
        }

        @Override
        protected String doInBackground(String... uri) {
            // A new client with 180 s connect, write and read timeouts is built for every request
            // and stored in the shared field.
            httpClient = new OkHttpClient.Builder().connectTimeout(180L, TimeUnit.SECONDS).writeTimeout(180L, TimeUnit.SECONDS).readTimeout(180L, TimeUnit.SECONDS).build();
            // The igps.google.url system property can replace the base URL; the API key comes from
            // the maps_api_key string resource.
            Request request = new Request.Builder().url(System.getProperty("igps.google.url", "https://maps.googleapis.com") + "/maps/api/distancematrix/json?origins=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&destinations=" + destinations + "&sensor=false&mode=driving&key=" + getResources().getString(R.string.maps_api_key)).build();

            try {
                // execute() blocks this background thread until the reply arrives or a timeout
                // ends the call.
                Response response = httpClient.newCall(request).execute();
                if (response != null && response.body() != null && response.code() == 200 && response.isSuccessful()) {
                    // On a non-200 or failed response, or when the call throws, the field is
                    // cleared, so no earlier batch's reply is read again.
                    distanceJson = response.body().string();
                } else {
                    distanceJson = "";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                distanceJson = "";
            }

            return distanceJson;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Parses the shared field rather than result, though both hold the same body. An
                // empty body throws JSONException, which the catch below handles by ending the
                // chain without vehicle markers.
                JSONObject jsonObj = new JSONObject(distanceJson);
                JSONArray rowsArray = jsonObj.getJSONArray("rows");
                // Only the first row is read, since the request has a single origin; its elements
                // follow the order of the destinations.
                JSONArray elementsArray = rowsArray.getJSONObject(0).getJSONArray("elements");

                for (int i = 0; i < elementsArray.length(); i++) {
                    Contact c_object = new Contact();
                    JSONObject distanceObject = elementsArray.getJSONObject(i).optJSONObject("distance");
                    // A destination with no road to it has no distance: its bus gets none, and
                    // the buses after it keep their own.
                    if (distanceObject == null) distanceObject = new JSONObject().put("value", "").put("text", "");
                    String distanceValue = distanceObject.getString("value");
                    String distanceText = distanceObject.getString("text");

                    c_object.setDistanceText(distanceText);
                    c_object.setDistanceValue(distanceValue);

                    distances.add(c_object);
                }

                // Trace for 45 buses: batchCount is 2 and processVehicleLocations sent slice
                // 0..20. After that reply, distances has 20 entries and 1 < 2, so batchIndex
                // becomes 2 and slice 20..40 is sent. After the next reply, distances has 40 and 2
                // is not below 2, so the else branch runs.
                if (batchIndex < batchCount) {
                    batchIndex++;

                    batchStart = distances.size();
                    // The end is batchIndex * 20, so batch 2 covers 20..40; the start matches the
                    // previous end as long as each reply had one element per destination.
                    batchEnd = batchIndex * 20;

                    batch = new ArrayList<>();
                    batch.addAll(buses.subList(batchStart, batchEnd));
                    new DistanceMatrixTask(buildDestinations(batch)).execute();
                } else {

                    // The dialog closes here, before any final partial slice is fetched.
                    try {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // Continuing the 45-bus trace: 40 < 45, so batchIndex becomes 3 and slice
                    // 40..45 is sent. After that reply, 3 is not below 2 and distances has 45
                    // entries, so the markers are drawn. With 21 buses, batchCount is 1 and this
                    // path fetches slice 20..21 after the first batch.
                    if (distances.size() < buses.size()) {
                        batchIndex++;
                        batchStart = distances.size();
                        batchEnd = buses.size();

                        batch = new ArrayList<>();
                        batch.addAll(buses.subList(batchStart, batchEnd));
                        new DistanceMatrixTask(buildDestinations(batch)).execute();
                    } else {

                        // Distances are copied back by index; this lines up because each slice was
                        // taken in order from the same sorted buses list.
                        for (int i = 0; i < distances.size(); i++) {

                            buses.get(i).setDistanceText(distances.get(i).getDistanceText());
                            buses.get(i).setDistanceValue(distances.get(i).getDistanceValue());
                        }

                        for (int i = 0; i < buses.size(); i++) {
                            try {
                                // A latitude or longitude that does not parse throws here; the
                                // catch skips that bus and goes on drawing the rest.
                                com.google.android.gms.maps.model.LatLng location = new LatLng(Double.parseDouble(buses.get(i).getLatitude()), Double.parseDouble(buses.get(i).getLongitude()));

                                LatLng coordinate = new LatLng(location.latitude, location.longitude);
                                Marker marker;
                                GoogleMap googleMap = map;
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(coordinate);
                                markerOptions.title(String.valueOf(buses.get(i).getBusNo()));
                                markerOptions.snippet("Distance  " + buses.get(i).getDistanceText());
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_mapbus));
                                // processVehicleLocations starts the chain only when map is set,
                                // so map is non-null here.
                                marker = googleMap.addMarker(markerOptions);
                                // The map keeps only one info window open at a time, so the last
                                // bus drawn is the one whose window stays open.
                                marker.showInfoWindow();
                                busMarkers.add(marker);
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                Iterator<Marker> iterator = busMarkers.iterator();
                                while (iterator.hasNext()) {
                                    Marker marker2 = iterator.next();
                                    builder.include(marker2.getPosition());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed or empty body, or a reply without rows, ends the chain here and
                // closes the dialog; the buses get no distances and no vehicle markers are added.
                e.printStackTrace();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Handles the request sent from onCreate or processVehicleLocations. Tracking starts only when
     * exactly two results come back and both are granted; otherwise a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 510) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startLocationTracking();
            } else {
                Toast.makeText(this, "Permission Required", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen directly, the same as the on-screen back button.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the clock, the client and the location updates that this screen started.
        timer.cancel();
        apiClient.disconnect();
        // locationCallback is null when no settings check has succeeded, and then there are no
        // fused updates to remove.
        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Builds one Badge per element named type, with its text taken from the BM_BusNo child; an
     * element without that child still adds a Badge with no text set. The list is rebuilt on every
     * call and stays empty when the XML cannot be parsed.
     */
    private void parseBusNumbers(String response, String type) {
        Document doc = webService.parseXml(response);

        NodeList nodes = null;

        if (doc != null) {
            nodes = doc.getElementsByTagName(type);
        }

        busNames = new ArrayList<>();
        if (nodes != null && nodes.getLength() > 0) {

            // The loop runs one index past the end; nodes.item returns null there, and the null
            // check skips it.
            for (int i = 0; i <= nodes.getLength(); ++i) {

                Element e = (Element) nodes.item(i);

                if (e != null) {

                    Badge c_object = new Badge();

                    try {
                        Integer.parseInt((e.getElementsByTagName("BM_BusID").item(0).getTextContent()));
                    } catch (Exception ex) {
                    }

                    try {
                        c_object.text = (e.getElementsByTagName("BM_BusNo").item(0).getTextContent());
                    } catch (Exception ex) {
                    }

                    busNames.add(c_object);
                }
            }
        }
    }

    /**
     * Turns the SOAP reply into the buses list, draws the user marker, shows the progress dialog
     * and starts the Distance Matrix chain. Nothing changes when the reply has no elements named
     * type, and the map steps also need map to be set and at least one vehicle to be kept.
     */
    private void processVehicleLocations(String response, String type) {
        Document doc = webService.parseXml(response);

        NodeList nodes = null;
        if (doc != null) {
            nodes = doc.getElementsByTagName(type);
        }

        if (nodes != null && nodes.getLength() > 0) {
            // Replaced only when the reply has elements, so a reply without any leaves the
            // previous list in place.
            buses = new ArrayList<>();
            // As in parseBusNumbers, the index past the end yields null and is skipped.
            for (int i = 0; i <= nodes.getLength(); ++i) {

                Element e = (Element) nodes.item(i);
                if (e != null) {
                    Contact c_object = new Contact();

                    // A missing tag or non-numeric text counts as 0.
                    double longitude = 0, latitude = 0;
                    try {
                        longitude = Double.parseDouble(e.getElementsByTagName("Longitude").item(0).getTextContent());
                        latitude = Double.parseDouble(e.getElementsByTagName("Latitude").item(0).getTextContent());
                    } catch (Exception ex) {
                    }

                    // Both coordinates must be above zero, so a zero, negative or unparsed value
                    // drops the vehicle.
                    if (longitude > 0 && latitude > 0) {

                        try {
                            c_object.setBusNo((e.getElementsByTagName("BM_BusNo").item(0).getTextContent()));
                        } catch (Exception ex) {
                        }

                        try {
                            c_object.ignoreBusId((e.getElementsByTagName("BM_BusID").item(0).getTextContent()));
                        } catch (Exception ex) {
                        }

                        try {
                            c_object.setLatitude((e.getElementsByTagName("Latitude").item(0).getTextContent()));
                        } catch (Exception ex) {
                        }

                        try {
                            c_object.setLongitude((e.getElementsByTagName("Longitude").item(0).getTextContent()));
                        } catch (Exception ex) {
                        }

                        // Keep only vehicles whose status is set and is not 3
                        if (!(e.getElementsByTagName("VehicleStatus").item(0).getTextContent() == null || e.getElementsByTagName("VehicleStatus").item(0).getTextContent().equals("") ||
                                e.getElementsByTagName("VehicleStatus").item(0).getTextContent().equals("3"))) {
                            buses.add(c_object);
                        }
                    }
                }
            }

            // getLongitude holds the Longitude tag's text, so buses end up ordered
            // by longitude ascending, not by distance. Double.valueOf throws on a null or
            // non-numeric value.
            Collections.sort(buses, new Comparator<Contact>() {
                @Override
                public int compare(Contact contact, Contact t1) {
                    Double longitude1 = Double.valueOf(contact.getLongitude());
                    Double longitude2 = Double.valueOf(t1.getLongitude());
                    return longitude1.compareTo(longitude2);
                }
            });

            // With no map yet or no vehicles kept, nothing is drawn and no distances are
            // requested.
            if (map != null) {
                if (buses != null && buses.size() > 0) {
                    if (userMarker != null) {
                        userMarker.remove();
                    }

                    // The map controls are switched on only once a reply has vehicles to show.
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    map.getUiSettings().setAllGesturesEnabled(true);
                    map.getUiSettings().setZoomControlsEnabled(true);

                    // Without either permission the method asks for them, rechecks the settings
                    // and returns before any marker or distance request.
                    if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                        // request for permission
                        ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 510);
                        checkLocationSettings();
                        return;
                    }

                    // A new list on each reply, so markers from earlier replies are no longer
                    // tracked here; the refresh button clears them from the map.
                    busMarkers = new ArrayList<>();

                    // currentLocation must already hold a fix; the fused callback stores one
                    // before it starts the fetch that leads here.
                    LatLng coordinate = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    GoogleMap googleMap = map;
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(coordinate);
                    markerOptions.title("You are here");
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.man_marker_map));
                    userMarker = googleMap.addMarker(markerOptions);

                    Marker loc = userMarker;
                    busMarkers.add(loc);

                    // Centres on the user at zoom 12, whatever the positions of the vehicles.
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 12);
                    map.animateCamera(update);

                    try {

                        // VehicleDataTask.onPreExecute normally created this dialog, so it is
                        // shown again with its Loading... message; the fetching data... dialog is
                        // built only when none exists.
                        if (progressDialog != null) {
                            progressDialog.show();
                        } else {
                            progressDialog = new ProgressDialog(NearByBusesOnMapActivity.this);
                            progressDialog.setMessage("fetching data...");
                            progressDialog.setCancelable(false);
                            progressDialog.setIndeterminate(true);
                            progressDialog.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (buses.size() > 0) {
                        // Above 20 vehicles, the first 20 go out now and the rest follow from
                        // DistanceMatrixTask, for example 45 gives batchCount 2. Up to 20 go out
                        // in one request with batchCount and batchIndex at 0, so its onPostExecute
                        // goes straight to drawing.
                        if (buses.size() > 20) {
                            batchCount = buses.size() / 20;
                            batchIndex = 1;
                            batch = new ArrayList<>();
                            distances = new ArrayList<>();
                            // Every fetch, the first one and each refresh, starts at slice 0..20.
                            batchStart = 0;
                            batchEnd = 20;
                            batch.addAll(buses.subList(batchStart, batchEnd));
                            new DistanceMatrixTask(buildDestinations(batch)).execute();
                        } else {
                            batchIndex = 0;
                            batchCount = 0;
                            distances = new ArrayList<>();
                            new DistanceMatrixTask(buildDestinations(buses)).execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins each contact's latitude,longitude pair with | in list order, so two buses give
     * lat1,lng1|lat2,lng2; a null or empty list gives an empty string.
     */
    private String buildDestinations(List<Contact> batch) {
        String query = "";

        if (batch != null && batch.size() > 0) {

            for (int i = 0; i < batch.size(); i++) {

                if (i == 0) {
                    query = batch.get(i).getLatitude() + "," + batch.get(i).getLongitude();
                } else {
                    query = query + "|" + batch.get(i).getLatitude() + "," + batch.get(i).getLongitude();
                }
            }
        }

        return query;
    }

    /**
     * Sends one SOAP request off the main thread and hands the XML reply to the activity. It
     * reaches the activity only through a WeakReference, and doInBackground and onPostExecute
     * return early once that is cleared.
     */
    private static class VehicleDataTask extends AsyncTask<String, Void, String> {
        private final String requestType;
        private final WeakReference<NearByBusesOnMapActivity> activityRef;

        VehicleDataTask(String requestType, NearByBusesOnMapActivity activity) {
            this.requestType = requestType;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... uri) {
            // The first argument is the SOAP method name and the second is the request body built
            // in checkLocationSettings. Once the activity is gone nothing is sent.
            NearByBusesOnMapActivity activity = activityRef.get();
            if (activity == null) return null;
            return activity.webService.sendSoapRequest(uri[0], uri[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            NearByBusesOnMapActivity activity = activityRef.get();
            if (activity == null) return;
            // Closes the Loading... dialog from onPreExecute before the reply is parsed;
            // processVehicleLocations may show it again.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }

            // An empty reply opens InternetErrorActivity instead of being parsed.
            if (result.equals("")) {

                try {
                    if (activity.progressDialog != null) {
                        if (activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                    }
                } catch (Exception ignored) {
                }

                activity.startActivity(new Intent(activity, InternetErrorActivity.class));
            } else {

                // Only the IGPS_StatusWiseVehicleDetail type is handled; the same reply is read
                // twice, once for LastBusLocation elements and once for BUSNo elements.
                if (requestType.equals("IGPS_StatusWiseVehicleDetail")) {
                    activity.processVehicleLocations(result, "LastBusLocation");
                    activity.parseBusNumbers(result, "BUSNo");
                }
            }
        }

        /**
         * Runs on the main thread before the request and replaces the shared dialog with a new
         * non-cancelable Loading... dialog; any failure here, including a cleared activity
         * reference, is swallowed.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            NearByBusesOnMapActivity activity = activityRef.get();
            try {
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setMessage("Loading...");
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.setIndeterminate(true);
                activity.progressDialog.show();
            } catch (Exception ignored) {
            }
        }
    }
}
