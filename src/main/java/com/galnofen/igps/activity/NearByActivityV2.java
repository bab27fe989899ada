/*
 * Lists nearby buses for the logged-in company and branch, ordered by driving distance from the
 * device. onCreate gets location permission, then a location settings check subscribes to fused
 * location updates; the first fix is saved to preferences and starts a SOAP vehicle fetch, whose
 * reply is parsed, filtered, sorted by longitude and cut into pages of 10. One Distance Matrix
 * request per page fills in distances, and its result builds the paging buttons, sorts the page
 * and sets the list adapter. The fields vehicleList, pageVehicles, currentPage and currentLocation
 * carry state between these steps, and each distance result also posts a usage record.
 */
package com.galnofen.igps.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.NearbyBusAdapter;
import app.model.Badge;
import app.model.Contact;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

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
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.galnofen.igps.R;
import com.galnofen.igps.base.BaseActivity;
import com.galnofen.igps.util.CrashHandler;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The activity is itself the Play services connection listener, the location listener whose
 * onLocationChanged the fused callback also calls, and the swipe refresh listener.
 */
public class NearByActivityV2 extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared loading dialog: created when the location flow starts, and dismissed on a failed
     * fetch, an empty vehicle list or the end of a distance lookup.
     */
    private ProgressDialog progressDialog8;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Rebuilt on each distance result for the current page.
     */
    private NearbyBusAdapter vehicleAdapter;

    // Location
    private final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}; // Permissions required
    /**
     * Connected in onStart and disconnected in onStop; location fixes come from
     * fusedLocationClient, not from this client.
     */
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    /**
     * Kept so that onDestroy and a repeated settings check can unsubscribe it.
     */
    private LocationCallback locationCallback;

    /**
     * Set only by the fused callback; the distance lookup uses currentLocation instead.
     */
    private Location lastLocation;
    /**
     * Origin for every Distance Matrix request; it is set before any DistanceTask runs because the
     * first fetch is started from onLocationChanged.
     */
    private Location currentLocation;

    private AppPreferences sessionPrefs;
    private final SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder();
    private final SoapClient xmlService = new SoapClient();
    private final BaseActivity baseHelper = new BaseActivity();
    /**
     * Only the first location fix starts a vehicle fetch; later fixes just update currentLocation,
     * so later page lookups and refreshes measure from the newest position.
     */
    private boolean firstLoad = true;

    /**
     * Vehicles from the last reply that had entries, kept only with positive coordinates and an
     * accepted status, sorted by longitude; every page is cut from it.
     */
    private List<Contact> vehicleList;
    /**
     * Slice of vehicleList on screen; its order must match the destinations sent, because distance
     * results are matched to it by index.
     */
    private List<Contact> pageVehicles;
    /**
     * Filled by parseBuses with one Badge per entry of the given tag.
     */
    private List<Badge> busList;
    private OkHttpClient httpClient;
    /**
     * Raw Distance Matrix reply, written in doInBackground and parsed in onPostExecute; empty
     * after a network failure.
     */
    private String distanceResponse = "";
    private int pageSize;
    /**
     * 1-based page number: set to 1 in onCreate and to a button's number when it is clicked, and
     * kept across refreshes, so a refresh reloads the same page.
     */
    private int currentPage;
    /**
     * Number of paging buttons, recomputed from vehicleList on each distance result.
     */
    private int pageCount = 0;
    /**
     * Last clicked page, 0 before any click; used only to colour the matching button red.
     */
    private int selectedPage = 0;
    private LinearLayout pagingLayout;

    /**
     * Builds the client with this activity as both connection listeners and starts connecting at
     * once; onStart and onStop then connect and disconnect it.
     */
    private synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        GoogleApiClient client = builder.build();
        this.apiClient = client;
        client.connect();
    }

    /**
     * Returns true only when the availability code is 0, meaning services are usable. A resolvable
     * problem shows the library's error dialog with request code 502, any other problem shows a
     * toast, and both return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int resultCode = instance.isGooglePlayServicesAvailable(this);
        if (resultCode != 0) {
            if (instance.isUserResolvableError(resultCode)) {
                instance.getErrorDialog(this, resultCode, 502).show();
                return false;
            }
            Toast.makeText(this, "This device is not supported.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Turns each key of json into a URL-encoded key=value pair joined by &, in the order keys()
     * yields them. For example {"GMU_PNRNo":"0","GMU_PageName":"iGPS"} gives
     * GMU_PNRNo=0&GMU_PageName=iGPS, and a space in a value becomes +. An empty object gives an
     * empty string.
     */
    private String buildQueryString(JSONObject json) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.get(key);

            // The separator goes before every pair but the first, so the result neither starts nor
            // ends with &.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }

        return result.toString();
    }


    /**
     * Returns false at the first permission whose check result is not 0 (granted). Below API 23,
     * or with a null context or array, nothing is checked and true is returned, since those
     * versions grant permissions at install time.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                    return false;
                }
            }
        }
        return true;
    }


    // Location Fetching Start

    private void initLocationRequest() {
        // Initiate Location Objects
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The settings client checks whether the device's location settings satisfy the request
        // before any update is asked for.
        settingsClient = LocationServices.getSettingsClient(this);
        locationRequest = new LocationRequest();

        // Interval 100 ms and fastest interval 500 ms; priority 100 is the library's high accuracy
        // priority.
        locationRequest.setInterval(100);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(100);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        locationSettingsRequest = builder.build();

        // The subscription itself happens only after the settings check succeeds inside
        // requestLocationUpdates.
        requestLocationUpdates();
    }

    private void requestLocationUpdates() {
        // Called from initLocationRequest and again from onActivityResult after the user fixes
        // settings; listeners added with the activity are dropped when it stops.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                // Only the case where both permissions are missing stops here; holding either one
                // is enough to subscribe.
                if (ContextCompat.checkSelfPermission(NearByActivityV2.this, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(NearByActivityV2.this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                    Toast.makeText(NearByActivityV2.this, "Location Permission Required", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A repeated settings check replaces the earlier callback instead of adding one.
                if (locationCallback != null) {
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                }
                // Updates arrive on the calling thread's looper, the main thread here, so the
                // callback may touch views and start AsyncTasks.
                fusedLocationClient.requestLocationUpdates(locationRequest,
                        locationCallback = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult locationResult) {
                                // Both lastLocation and the listener method get the newest fix of
                                // the batch.
                                lastLocation = locationResult.getLastLocation();
                                onLocationChanged(locationResult.getLastLocation());
                            }
                        },
                        Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Status 6 means the settings can be fixed through a system dialog; 8502 means the
                // app cannot change them. Any other failure returns silently.
                int statusCode = ((ApiException) e).getStatusCode();
                if (statusCode != 6) {
                    if (statusCode == 8502) {
                        Toast.makeText(NearByActivityV2.this, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // The dialog's outcome comes back to onActivityResult with request code 1; if it
                // cannot be launched, no location updates are requested.
                try {
                    ((ResolvableApiException) e).startResolutionForResult(NearByActivityV2.this, 1);
                } catch (IntentSender.SendIntentException ignored) {
                }
            }
        });
    }

    /**
     * Runs one SOAP call off the main thread: params[0] is the method name and params[1] the
     * request body from SoapRequestBuilder, while requestName decides how the reply is parsed.
     */
    private class VehicleFetchTask extends AsyncTask<String, Void, String> {
        private final String requestName;

        VehicleFetchTask(String requestName) {
            this.requestName = requestName;
        }

        @Override
        protected String doInBackground(String... params) {
            return xmlService.sendSoapRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // isEmpty covers both a null and an empty reply; then the dialog is closed and the
            // network error screen opens instead of parsing.
            if (TextUtils.isEmpty(result)) {
                try {
                    if (progressDialog8 != null && progressDialog8.isShowing()) {
                        progressDialog8.dismiss();
                    }
                } catch (Exception ignored) {
                }
                Intent intent = new Intent(NearByActivityV2.this, InternetErrorActivity.class);
                startActivity(intent);
                return;
            }

            // parseVehicles runs first and starts the distance lookup; parseBuses only fills
            // busList from the same reply.
            if (requestName.equals("IGPS_StatusWiseVehicleDetail")) {
                parseVehicles(result, "LastBusLocation");
                parseBuses(result, "BUSNo");
            }
        }
    }

    /**
     * Builds the Distance Matrix destinations parameter as lat,lng pairs joined by |, in list
     * order. For example, vehicles at 12.9,77.6 and 13.0,77.5 give 12.9,77.6|13.0,77.5. A null or
     * empty list gives an empty string.
     */
    private String buildDestinations(List<Contact> list) {
        String destinations = "";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    destinations = list.get(i).getLatitude() + "," + list.get(i).getLongitude();
                } else {
                    destinations = destinations + "|" + list.get(i).getLatitude() + "," + list.get(i).getLongitude();
                }
            }
        }
        return destinations;
    }

    private void parseBuses(String xmlResponse, String tagName) {
        Document doc = xmlService.parseXml(xmlResponse);
        NodeList busNodeList = doc != null ? doc.getElementsByTagName(tagName) : null;

        // busList is replaced on every call, so a reply without entries of tagName leaves it empty
        // rather than keeping older buses.
        busList = new ArrayList<>();

        if (busNodeList != null && busNodeList.getLength() > 0) {
            // The loop runs one index past the last; item returns null there, and the null check
            // skips it.
            for (int i = 0; i <= busNodeList.getLength(); i++) {
                Element el = (Element) busNodeList.item(i);
                if (el != null) {
                    Badge bus = new Badge();

                    try {
                        Integer.parseInt(el.getElementsByTagName("BM_BusID").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    // A missing BM_BusNo leaves bus.text unset, but the badge is still added.
                    try {
                        bus.text = el.getElementsByTagName("BM_BusNo").item(0).getTextContent();
                    } catch (Exception ignored) {
                    }

                    busList.add(bus);
                }
            }
        }
    }

    /**
     * Reads vehicles from the reply, keeps those with usable coordinates and an accepted status,
     * sorts them by longitude, picks the page given by currentPage and starts a DistanceTask for
     * it. With no entries at all, it clears the list and stops the loading indicators itself.
     */
    private void parseVehicles(String xmlResponse, String tagName) {
        Document doc = xmlService.parseXml(xmlResponse);
        NodeList busNodeList = doc != null ? doc.getElementsByTagName(tagName) : null;

        if (busNodeList != null && busNodeList.getLength() > 0) {
            // A new list is built only when the reply has entries; a reply without any keeps the
            // previous vehicleList.
            vehicleList = new ArrayList<>();

            for (int i = 0; i <= busNodeList.getLength(); i++) {
                Element el = (Element) busNodeList.item(i);
                if (el != null) {
                    Contact vehicle = new Contact();

                    // Only entries with both coordinates above zero are kept; a missing or
                    // non-numeric coordinate counts as zero.
                    double longitude = 0, latitude = 0;
                    try {
                        longitude = Double.parseDouble(el.getElementsByTagName("Longitude").item(0).getTextContent());
                        latitude = Double.parseDouble(el.getElementsByTagName("Latitude").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    if (longitude > 0 && latitude > 0) {
                        // Each field is read on its own, so one missing tag leaves only that field
                        // unset.
                        try {
                            vehicle.setBusNo(el.getElementsByTagName("BM_BusNo").item(0).getTextContent());
                        } catch (Exception ignored) {
                        }
                        try {
                            vehicle.ignoreBusId(el.getElementsByTagName("BM_BusID").item(0).getTextContent());
                        } catch (Exception ignored) {
                        }
                        try {
                            vehicle.setLatitude(el.getElementsByTagName("Latitude").item(0).getTextContent());
                        } catch (Exception ignored) {
                        }
                        try {
                            vehicle.setLongitude(el.getElementsByTagName("Longitude").item(0).getTextContent());
                        } catch (Exception ignored) {
                        }

                        // VehicleStatus must be present, non-empty and other than "3" for the
                        // vehicle to be listed; the status itself is not stored on the Contact.
                        if (el.getElementsByTagName("VehicleStatus").item(0).getTextContent() != null
                                && !el.getElementsByTagName("VehicleStatus").item(0).getTextContent().equals("")
                                && !el.getElementsByTagName("VehicleStatus").item(0).getTextContent().equals("3")) {
                            vehicleList.add(vehicle);
                        }
                    }
                }
            }

            // Orders by longitude parsed from the stored string; pages are cut from this fixed
            // order, so a vehicle stays on the same page while the data is unchanged.
            Collections.sort(vehicleList, new Comparator<Contact>() {
                @Override
                public int compare(Contact o1, Contact o2) {
                    return Double.valueOf(o1.getLongitude()).compareTo(Double.valueOf(o2.getLongitude()));
                }
            });

            // With 10 or fewer vehicles there is no paging and the whole list is one page. With 25
            // vehicles and currentPage 3, 30 > 25, so the page holds items 20 to 24.
            if (vehicleList.size() > 10) {
                // Page n (1-based) holds items (n-1)*10 to n*10; a page that would run past the
                // end is cut off at the list size.
                if (currentPage > 0 && currentPage * 10 > vehicleList.size()) {
                    pageVehicles = new ArrayList<>(vehicleList.subList((currentPage - 1) * 10, vehicleList.size()));
                } else if (currentPage == 1) {
                    pageVehicles = new ArrayList<>(vehicleList.subList(0, 10));
                } else if (currentPage > 0) {
                    pageVehicles = new ArrayList<>(vehicleList.subList((currentPage - 1) * 10, currentPage * 10));
                } else if (vehicleList.size() >= 10) {
                    pageVehicles = new ArrayList<>(vehicleList.subList(0, 10));
                } else {
                    pageVehicles = new ArrayList<>(vehicleList.subList(0, vehicleList.size()));
                }

                // The list is shown only when this lookup's result returns.
                new DistanceTask(buildDestinations(pageVehicles)).execute();
            } else {
                pageVehicles = vehicleList;
                new DistanceTask(buildDestinations(pageVehicles)).execute();
            }
        } else {
            // No vehicle at all: no distance lookup runs to close the dialog and the spinner.
            try {
                if (progressDialog8 != null && progressDialog8.isShowing()) {
                    progressDialog8.dismiss();
                }
            } catch (Exception ignored) {
            }
            swipeRefresh.setRefreshing(false);
            // Clearing the adapter empties the screen; the paging bar is left as it was.
            recyclerView.setAdapter(null);
            Toast.makeText(NearByActivityV2.this, "No Data Available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnected(Bundle hint) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    // Location Fetching End

    @Override
    public void onRefresh() {
        // The swipe gesture already shows the spinner; the fetch, with the same SOAP request as
        // the first load, starts after a 1000 ms delay on a handler of the main thread.
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    new VehicleFetchTask("IGPS_StatusWiseVehicleDetail").execute("IGPS_StatusWiseVehicleDetail",
                            soapRequestBuilder.statusWiseVehicleDetail(sessionPrefs.getCompanyId(), -1, 0,
                                    sessionPrefs.getTotalBusCount(), sessionPrefs.getBranchId(), sessionPrefs.getBranchUserId(), "0"));
                }
            }, 1000);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the settings resolution started in the failure listener, and -1 is
        // RESULT_OK; any other outcome requests no updates.
        if (requestCode == 1 && resultCode == -1) {
            requestLocationUpdates();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The screen's layout is inflated into contentWrapper from BaseActivity instead of being
        // set with setContentView.
        inflater.inflate(R.layout.activity_near_by, contentWrapper, true);
        // From here on, uncaught exceptions on any thread go to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "NearByActivity"));

        pagingLayout = (LinearLayout) findViewById(R.id.linearPaging);
        buildGoogleApiClient();
        selectedPage = 0;
        // Page 1 is shown first; selectedPage 0 makes the first paging button red until one is
        // clicked.
        currentPage = 1;

        // Both branches show the dialog and start location at once only when the permissions are
        // already held; otherwise onRequestPermissionsResult does it after request 510 is
        // answered.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasPermissions(this, locationPermissions)) {
                ActivityCompat.requestPermissions(this, locationPermissions, 510);
            } else {
                try {
                    progressDialog8 = new ProgressDialog(this);
                    progressDialog8.setMessage("Loading...");
                    progressDialog8.setCancelable(false);
                    progressDialog8.setIndeterminate(true);
                    progressDialog8.show();
                } catch (Exception ignored) {
                }
                // sessionPrefs is assigned further down, after this call. This works because the
                // settings and location callbacks run on the main thread only after onCreate
                // returns.
                initLocationRequest();
            }
        } else {
            try {
                progressDialog8 = new ProgressDialog(this);
                progressDialog8.setMessage("Loading...");
                progressDialog8.setCancelable(false);
                progressDialog8.setIndeterminate(true);
                progressDialog8.show();
            } catch (Exception ignored) {
            }
            initLocationRequest();
        }

        baseHelper.refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
        baseHelper.refreshButton.setVisibility(View.VISIBLE);

        sessionPrefs = new AppPreferences(this);

        baseHelper.backButton = (ImageButton) findViewById(R.id.back_btn);
        baseHelper.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The page size from preferences is read but not used: the pages and the paging bar go by
        // blocks of 10.
        sessionPrefs = new AppPreferences(this);
        pageSize = sessionPrefs.getPageSize();

        recyclerView = findViewById(R.id.rv_near_by);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefresh = findViewById(R.id.swipeRefreshNearByBus);

        checkPlayServices();

        // Refresh button
        baseHelper.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the swipe gesture, the button must turn the spinner on itself; the fetch
                // starts without delay.
                swipeRefresh.setRefreshing(true);
                new VehicleFetchTask("IGPS_StatusWiseVehicleDetail").execute("IGPS_StatusWiseVehicleDetail",
                        soapRequestBuilder.statusWiseVehicleDetail(sessionPrefs.getCompanyId(), -1, 0,
                                sessionPrefs.getTotalBusCount(), sessionPrefs.getBranchId(), sessionPrefs.getBranchUserId(), "0"));
            }
        });

        swipeRefresh.setOnRefreshListener(this);
        // Colours the refresh spinner cycles through.
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.onroad_color),
                getResources().getColor(R.color.onhalt_color),
                getResources().getColor(R.color.inactive_color),
                getResources().getColor(R.color.idle_color),
                getResources().getColor(R.color.noschedule_color)
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 510) {
            // Both permissions must be granted (0 each) to continue; denying either one shows a
            // toast and starts no location flow, so the list stays empty.
            if (grantResults.length == 2 && grantResults[0] == 0 && grantResults[1] == 0) {
                try {
                    progressDialog8 = new ProgressDialog(this);
                    progressDialog8.setMessage("Loading...");
                    progressDialog8.setCancelable(false);
                    progressDialog8.setIndeterminate(true);
                    progressDialog8.show();
                } catch (Exception ignored) {
                }
                initLocationRequest();
            } else {
                Toast.makeText(this, "Permission Required", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationCallback != null) {
            // Stops updates, so the callback no longer reaches this activity after it is
            // destroyed.
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix updates the origin for later distance lookups, even after the first load.
        currentLocation = location;

        if (firstLoad) {
            // The first fix is saved to preferences as strings before the fetch starts.
            sessionPrefs.setLatitude(String.valueOf(location.getLatitude()));
            sessionPrefs.setLongitude(String.valueOf(currentLocation.getLongitude()));

            new VehicleFetchTask("IGPS_StatusWiseVehicleDetail").execute("IGPS_StatusWiseVehicleDetail",
                    soapRequestBuilder.statusWiseVehicleDetail(sessionPrefs.getCompanyId(), -1, 0,
                            sessionPrefs.getTotalBusCount(), sessionPrefs.getBranchId(), sessionPrefs.getBranchUserId(), "0"));

            firstLoad = false;
        }
    }

    // Distance Matrix Start

    private class DistanceTask extends AsyncTask<String, Void, String> {

        /**
         * Pipe-joined coordinates from buildDestinations, fixed when the task is created.
         */
        final String destinations;

        DistanceTask(String destinations) {
            this.destinations = destinations;
        }

        @Override
        protected String doInBackground(String... strings) {

            // A new client with 120 second timeouts is built for each lookup.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120L, TimeUnit.SECONDS);
            builder.writeTimeout(120L, TimeUnit.SECONDS);
            builder.readTimeout(120L, TimeUnit.SECONDS);
            httpClient = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            // The igps.google.url system property can replace the base URL; the origin is
            // currentLocation and the key comes from a string resource. An empty destinations
            // string is sent as it is.
            requestBuilder.url(System.getProperty("igps.google.url", "https://maps.googleapis.com") + "/maps/api/distancematrix/json?origins=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&destinations=" + destinations + "&sensor=false&mode=driving" + "&key=" + getResources().getString(R.string.maps_api_key));
            Request request = requestBuilder.build();

            try {

                Response response = httpClient.newCall(request).execute();

                if (response != null) {
                    // The body is read in full into distanceResponse; an IOException leaves it
                    // empty, which the JSON parse in onPostExecute then rejects.
                    distanceResponse = response.body().string();
                } else {
                    distanceResponse = "";
                }

            } catch (IOException e) {
                e.printStackTrace();
                distanceResponse = "";
            }
            return distanceResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            // A usage record is posted on each distance result, page changes included, before the
            // reply is parsed.
            new PageViewTask().execute();
            try {
                // Only the first row is read, since there is one origin; element i belongs to
                // pageVehicles entry i, because the destinations were built in that order.
                JSONArray array = new JSONObject(distanceResponse).getJSONArray("rows").getJSONObject(0).getJSONArray("elements");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject distance = array.getJSONObject(i).optJSONObject("distance");
                    // A destination with no road to it has no distance: its bus is listed last,
                    // with no distance text.
                    if (distance == null) distance = new JSONObject().put("value", Double.MAX_VALUE).put("text", "");
                    // getString turns a number into text, so Double.MAX_VALUE becomes text that
                    // the later sort parses back into the largest value.
                    String distanceNumber = distance.getString("value");

                    pageVehicles.get(i).setDistanceValue(distanceNumber);
                    pageVehicles.get(i).setDistanceText(distance.getString("text"));
                }

                // One button per started page of 10. For example, 25 vehicles give 3 page buttons.
                pageCount = (vehicleList.size() + 9) / 10;
                if (vehicleList != null && vehicleList.size() > 10) {
                    try {
                        pagingLayout.removeAllViews();
                    } catch (Exception ignored) {
                    }

                    pagingLayout.setVisibility(View.VISIBLE);

                    // Each button carries its 1-based page number as text, which the click handler
                    // reads back.
                    for (int i = 0; i < pageCount; i++) {

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
                        params.setMargins(10, 2, 2, 2);

                        final Button b = new Button(NearByActivityV2.this);
                        b.setId(i);
                        b.setLayoutParams(params);
                        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        b.setGravity(Gravity.CENTER);
                        b.setBackgroundResource(R.drawable.ic_action_box);
                        b.setText(String.valueOf(i + 1));
                        b.setPadding(10, 10, 10, 10);
                        b.setTypeface(null, Typeface.BOLD);
                        b.setOnClickListener(NearByActivityV2.this);
                        b.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {

                                currentPage = Integer.parseInt(b.getText().toString());
                                selectedPage = currentPage;

                                // Same slicing as in parseVehicles: with 25 vehicles, page 3 gives
                                // items 20 to 24 and page 2 gives items 10 to 19. The new lookup
                                // rebuilds this bar and recolours the chosen button.
                                if (currentPage * 10 > vehicleList.size()) {
                                    pageVehicles = new ArrayList<>(vehicleList.subList((currentPage - 1) * 10, vehicleList.size()));
                                    new DistanceTask(buildDestinations(pageVehicles)).execute();

                                } else if (currentPage == 1) {
                                    pageVehicles = new ArrayList<>(vehicleList.subList(0, 10));
                                    new DistanceTask(buildDestinations(pageVehicles)).execute();
                                } else {
                                    pageVehicles = new ArrayList<>(vehicleList.subList((currentPage - 1) * 10, currentPage * 10));
                                    new DistanceTask(buildDestinations(pageVehicles)).execute();
                                }

                            }
                        }); // bind listener to each button
                        pagingLayout.addView(b);

                        // selectedPage is 1-based and i is 0-based, hence the minus one.
                        if (selectedPage - 1 == i || (selectedPage == 0 && i == 0)) {
                            b.setTextColor(Color.RED);
                        } else {
                            b.setTextColor(Color.WHITE);
                        }
                    }
                }

                if (pageVehicles != null && pageVehicles.size() > 0) {
                    // Sorting
                    Collections.sort(pageVehicles, new Comparator<Contact>() {
                        @Override
                        public int compare(Contact lhs, Contact rhs) {
                            return Double.valueOf(lhs.getDistanceValue()).compareTo(Double.valueOf(rhs.getDistanceValue()));
                        }
                    });

                    // The click handler looks the vehicle up by position in pageVehicles and
                    // parses its stored coordinates as doubles for the map screen.
                    vehicleAdapter = new NearbyBusAdapter(NearByActivityV2.this, pageVehicles, new NearbyBusAdapter.NearbyBusClickListener() {
                        @Override
                        public void onItemClick(Contact item,int position) {
                            Intent intent = new Intent(NearByActivityV2.this, NearByBusMapDirectionActivity.class);
                            intent.putExtra("Latitude",
                                    Double.parseDouble(pageVehicles.get(position).getLatitude()));
                            intent.putExtra("Longitude",
                                    Double.parseDouble(pageVehicles.get(position).getLongitude()));
                            intent.putExtra("BusName",
                                    pageVehicles.get(position).getBusNo());
                            startActivity(intent);
                        }
                    });

                    recyclerView.setAdapter(vehicleAdapter);
                    swipeRefresh.setRefreshing(false);

                } else {
                    recyclerView.setAdapter(null);
                    Toast.makeText(NearByActivityV2.this, "No Data Available", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid Distance Matrix JSON, such as the empty string left by
                // a network error, ends up here.
                swipeRefresh.setRefreshing(false);
                Toast.makeText(NearByActivityV2.this, "No Data Available", Toast.LENGTH_LONG).show();
            }

            try {
                // The dialog is closed whether or not parsing worked.
                if (progressDialog8 != null && progressDialog8.isShowing()) {
                    progressDialog8.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }
    // Distance Matrix End

    class PageViewTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Posts a form-encoded usage record with the page name, a PNR of "0" and the company,
            // branch and branch user ids from preferences; the igps.usage.url system property sets
            // the URL when present.
            try {
                HttpURLConnection postConnection = null;
                URL url = new URL(System.getProperty("igps.usage.url", "https://api.tracker.example/app/Tracker/MUT_Anroid"));
                JSONObject requestObject = new JSONObject();
                requestObject.put("GMU_PageName", "iGPS");
                requestObject.put("GMU_PNRNo", "0");
                requestObject.put("CM_CompanyID", sessionPrefs.getCompanyId());
                requestObject.put("BM_BranchID", sessionPrefs.getBranchId());
                requestObject.put("BUM_BranchUserID", sessionPrefs.getBranchUserId());

                postConnection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 15 seconds.
                postConnection.setReadTimeout(15000);
                postConnection.setConnectTimeout(15000);
                postConnection.setRequestMethod("POST");
                postConnection.setDoInput(true);
                postConnection.setDoOutput(true);

                OutputStream os = postConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                String postData = buildQueryString(requestObject);
                writer.write(postData);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = postConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(postConnection.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // The loop breaks after the first line, so only that line of the body is
                    // returned.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();

                    return sb.toString();
                } else {
                    // A non-200 status returns "false : " plus the code, and an exception returns
                    // its message; neither reaches the user.
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
