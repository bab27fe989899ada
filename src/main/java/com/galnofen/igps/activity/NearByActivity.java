/*
 * Shows nearby buses for the signed-in company, ordered by driving distance from the device's
 * current position. Google Play services fused location supplies position fixes. The first fix is
 * saved in preferences and triggers a SOAP vehicle-detail request for the current page.
 * VehicleDetailTask parses the XML reply into two lists: nearbyBuses (buses with coordinates) and
 * busList (all bus numbers, used for paging). It then starts DistanceMatrixTask, which asks the
 * Distance Matrix JSON endpoint for a distance from lastLocation to each bus. That task writes the
 * distances back by index, draws page buttons, sorts the buses, fills the RecyclerView and fires
 * PageLogTask. lastLocation, pageSize, currentPage and the two lists are shared by these steps, so
 * a fix must arrive before any distance request.
 */
package com.galnofen.igps.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.galnofen.igps.R;
import com.galnofen.igps.base.BaseActivity;
import com.galnofen.igps.util.ConnectivityChecker;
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
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NearByActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Indeterminate, non-cancellable loading dialog. Each start of a load builds a new one, and
     * VehicleDetailTask.onPostExecute dismisses whichever one is current.
     */
    private ProgressDialog progressDialog7;
    private AppPreferences session;
    /**
     * Buses whose reply carried positive coordinates. Until DistanceMatrixTask sorts it, its order
     * matches the destinations string, which lets distances be matched by index.
     */
    private List<Contact> nearbyBuses;
    private ConnectivityChecker connectionChecker;
    private  RecyclerView recyclerView;
    private  NearbyBusAdapter adapter;
    private  GoogleApiClient googleApiClient;
    private  LocationManager locationManager;
    private  SwipeRefreshLayout swipeRefreshLayout;
    private  LocationRequest locationRequest;
    /**
     * Latest fix from the fused provider, used as the distance-matrix origin. It is null until
     * onLocationChanged first runs.
     */
    private Location lastLocation;
    private  final SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder();
    private  final SoapClient webService = new SoapClient();
    private  final BaseActivity header = new BaseActivity();
    private  final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Lets only the first fix start a load on its own; later loads come from refresh, swipe or
     * page buttons.
     */
    private boolean firstLocation = true;
    /**
     * One Badge per BUSNo node in the last reply. Only its size is used here, to work out the page
     * count.
     */
    private List<Badge> busList;
    /**
     * Written by DistanceMatrixTask.doInBackground and read back in its onPostExecute. It is empty
     * after an I/O error or a null response.
     */
    private String distanceJson = "";
    private LinearLayout pagingLayout;
    /**
     * currentPage is 1-based and is sent to the server as currentPage - 1. selectedPage stays 0
     * until a page button is tapped, and at 0 the first button is highlighted.
     */
    private int pageSize, currentPage, pageCount = 0, selectedPage = 0;
    private OkHttpClient httpClient;
    /**
     * Returns true below Android M, or when context or permissions is null, since the loop only
     * runs on M and above; otherwise every listed permission must be granted.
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
     * Rebuilds busList from every element named nodeName, adding one Badge per element even when
     * it lacks BM_BusNo; in that case the text is simply left unset.
     */
    private void parseBusList(String response, String nodeName) {
        busList = new ArrayList<>();

        Document doc = webService.parseXml(response);
        NodeList nList = null;
        if (doc != null) {
            nList = doc.getElementsByTagName(nodeName);
        }
        if (nList != null && nList.getLength() > 0) {

            // item(i) returns null when i equals the length, and the null check below skips that
            // index.
            for (int i = 0; i <= nList.getLength(); i++) {
                Element element = (Element) nList.item(i);
                if (element != null) {
                    Badge mdel = new Badge();

                    try {
                        NodeList listItem = element.getElementsByTagName("BM_BusID");
                        Integer.parseInt(listItem.item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        NodeList listItem = element.getElementsByTagName("BM_BusNo");
                        // Bus numbers are upper-cased with the device's default locale.
                        mdel.text = listItem.item(0).getTextContent().toUpperCase(Locale.getDefault());
                    } catch (Exception ex) {
                    }
                    busList.add(mdel);
                }
            }
        }
    }
    /**
     * Fills nearbyBuses and starts the distance lookup. When no node matches, nearbyBuses keeps
     * its earlier contents and no distance request is made, so the list is not redrawn.
     */
    private void parseNearbyBuses (String json, String nodeName) {
        Document doc = webService.parseXml(json);
        NodeList nList = doc.getElementsByTagName(nodeName);
        if(nList.getLength() > 0) {
            nearbyBuses = new ArrayList<>();
            // As in parseBusList, the index equal to the length yields null and is skipped.
            for (int i = 0; i <= nList.getLength(); i++) {
                Element element = (Element) nList.item(i);
                if (element != null) {
                    Contact c = new Contact();


                    // Only buses whose longitude and latitude are both above zero are kept, so
                    // nearbyBuses can hold fewer entries than the response. A missing or
                    // non-numeric coordinate counts as zero.
                    double longitude = 0.0, latitude = 0.0;
                    try {
                        longitude = Double.parseDouble(element.getElementsByTagName("Longitude").item(0).getTextContent());
                        latitude = Double.parseDouble(element.getElementsByTagName("Latitude").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    if (longitude > 0.0 && latitude > 0.0) {

                        try {
                            c.setBusNo(element.getElementsByTagName("BM_BusNo").item(0).getTextContent());
                        } catch (Exception ex) {
                        }
                        try {
                            c.ignoreBusId(element.getElementsByTagName("BM_BusID").item(0).getTextContent());
                        } catch (Exception ex) {
                        }
                        try {
                            c.setLatitude(element.getElementsByTagName("Latitude").item(0).getTextContent());
                        } catch (Exception ex) {
                        }
                        try {
                            c.setLongitude(element.getElementsByTagName("Longitude").item(0).getTextContent());

                        } catch (Exception ex) {
                        }

                        nearbyBuses.add(c);
                    }
                }
            }
            // Still runs when every bus was filtered out. The destinations string is then empty,
            // and the result ends in the "No Data Available" path once nearbyBuses turns out
            // empty.
            DistanceMatrixTask distanceMatrixTask = new DistanceMatrixTask(joinDestinations(nearbyBuses));
            distanceMatrixTask.execute();
        }
    }
    /**
     * Builds a client for the location API with this activity as both callback listener;
     * onConnected then asks for updates.
     */
    private synchronized void connectGoogleApi () {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        googleApiClient = builder.build();
        googleApiClient.connect();
    }
    /**
     * Only when the GPS provider is off does this run the settings check, which can prompt the
     * user to turn location on.
     */
    private void checkGpsEnabled () {
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            requestLocationUpdates();
        }
    }

    /**
     * A non-zero status means Play services is unusable. A resolvable error shows the library's
     * error dialog; any other error shows a toast. Either way it returns false.
     */
    private boolean checkPlayServices () {
        int status;
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        status = googleApi.isGooglePlayServicesAvailable(this);
        if (status != 0) {
            if (googleApi.isUserResolvableError(status)) {
                googleApi.getErrorDialog(this, status, 502).show();
            } else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }
    /**
     * Builds locationRequest, which onConnected and the permission callback pass to the fused
     * provider, and checks the device's location settings against it. It does not itself start
     * updates.
     */
    private void requestLocationUpdates () {
        locationRequest = new LocationRequest();
        // Intervals are in milliseconds and displacement is in metres, so a fix is delivered at
        // most once a second and only after a 50 m move.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setSmallestDisplacement(50);
        locationRequest.setPriority(100);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        // setAlwaysShow(true) asks the settings check to show its dialog without a "never" option.
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                Status status = result.getStatus();
                result.getLocationSettingsStates();

                // Only RESOLUTION_REQUIRED is acted on. The resolution result returns to
                // onActivityResult under request code 1, and every other status is ignored.
                if(status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        status.startResolutionForResult(NearByActivity.this, 1);
                    }
                    catch(IntentSender.SendIntentException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Swipe-to-refresh reloads the current page after a one-second delay. No loading dialog is
     * shown; the swipe spinner is stopped in DistanceMatrixTask.onPostExecute.
     */
    @Override
    public void onRefresh() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    new VehicleDetailTask("IGPS_StatusWiseVehicleDetail").execute("IGPS_StatusWiseVehicleDetail", soapRequestBuilder.statusWiseVehicleDetail(session.getCompanyId(), -1,currentPage - 1, pageSize,session.getBranchId(), session.getBranchUserId(), "0"));

                }
            }, 1000);
        }
        catch(Exception ex){
        }

    }
    /**
     * Request code 1 is the one passed to startResolutionForResult. When the user accepts, the
     * settings check is rebuilt and the loading dialog is shown until the vehicle data comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1) {
            if(resultCode == RESULT_OK) {
                requestLocationUpdates();
                try {
                    progressDialog7 = new ProgressDialog(NearByActivity.this);
                    progressDialog7.setMessage("Loading...");
                    progressDialog7.setCancelable(false);
                    progressDialog7.setIndeterminate(true);
                    progressDialog7.show();
                }catch(Exception ex){

                }
            }
        }
    }

    /**
     * Inflates the page into contentWrapper, which is inherited from BaseActivity, connects the
     * location client, then shows the loader and starts the settings check when permission is held
     * and GPS is on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_near_by, contentWrapper, true);
        // Installs CrashHandler as the default handler for uncaught exceptions on any thread of
        // the process.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(NearByActivity.this,"NearByActivity"));

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        pagingLayout= (LinearLayout) findViewById(R.id.linearPaging);
        connectGoogleApi();
        connectionChecker = new ConnectivityChecker(this);
        selectedPage = 0;
        currentPage = 1;
        // Runtime permission requests exist only from Android M on; older versions go straight to
        // the GPS check in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(this, locationPermissions)) {
                // Request code 510 is matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, locationPermissions, 510);
            } else {
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    try {
                        progressDialog7 = new ProgressDialog(NearByActivity.this);
                        progressDialog7.setMessage("Loading...");
                        progressDialog7.setCancelable(false);
                        progressDialog7.setIndeterminate(true);
                        progressDialog7.show();
                    }catch(Exception ex){

                    }
                    requestLocationUpdates();
                }
             }
        }else{
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                try {
                    progressDialog7 = new ProgressDialog(NearByActivity.this);
                    progressDialog7.setMessage("Loading...");
                    progressDialog7.setCancelable(false);
                    progressDialog7.setIndeterminate(true);
                    progressDialog7.show();
                }catch(Exception ex){

                }
                requestLocationUpdates();
            }
        }
        header.refreshButton = (ImageButton)findViewById( R.id.btn_refresh );
        header.refreshButton.setVisibility( ImageButton.VISIBLE );
        session = new AppPreferences(this);


        header.backButton = (ImageButton)findViewById( R.id.back_btn );
        header.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        session = new AppPreferences(this);
        // pageSize comes from preferences and is used both as the request's page length and as the
        // divisor for the page count.
        pageSize =session.getPageSize();

        recyclerView = (RecyclerView) findViewById(R.id.rv_near_by);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshNearByBus);

        // Its result is ignored here; onResume repeats the check and acts on it.
        checkPlayServices();

        // The header refresh button reloads the current page at once, showing the swipe spinner
        // instead of the dialog.
        header.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);

                new VehicleDetailTask("IGPS_StatusWiseVehicleDetail").execute("IGPS_StatusWiseVehicleDetail", soapRequestBuilder.statusWiseVehicleDetail(session.getCompanyId(), -1,currentPage - 1, pageSize,session.getBranchId(), session.getBranchUserId(), "0"));
            }
        });
        // Swipe gestures land in onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.onroad_color),
                getResources().getColor(R.color.onhalt_color),
                getResources().getColor(R.color.inactive_color),
                getResources().getColor(R.color.idle_color),
                getResources().getColor(R.color.noschedule_color)
        );

    }
    /**
     * Both permissions must be granted; a partial grant shows the "Permission Required" toast and
     * loads nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 510) {
            // Exactly two results are expected, in the order of locationPermissions.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                try {
                    progressDialog7 = new ProgressDialog(NearByActivity.this);
                    progressDialog7.setMessage("Loading...");
                    progressDialog7.setCancelable(false);
                    progressDialog7.setIndeterminate(true);
                    progressDialog7.show();
                }catch(Exception ex){

                }
                requestLocationUpdates();
                // The client may have connected before the grant, when onConnected could not yet
                // ask for updates.
                if (googleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                }
            } else {
                Toast.makeText(this, "Permission Required", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each resume with Play services available and a network connection re-checks GPS, so a user
     * who turned location off is prompted again.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (checkPlayServices() && connectionChecker.isConnected()) {
            try {
                checkGpsEnabled();
            }catch (Exception ex){}
        }
    }

    /**
     * The client is connected while the activity is visible and disconnected in onStop. Each
     * reconnect calls onConnected, which asks for updates again.
     */
    @Override
    protected void onStart () {
        super.onStart();

        googleApiClient.connect();
    }

    @Override
    protected void onStop () {
        super.onStop();

        googleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * The fused provider delivers fixes to onLocationChanged using the locationRequest built in
     * requestLocationUpdates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Returns without asking for updates unless at least one location permission is granted.
        // Updates are then requested when the permission is granted, or on a later connection.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Every fix replaces lastLocation. Only the first one saves the coordinates to preferences and
     * loads the current page.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // The flag is cleared after the request is queued, so later fixes never start a load by
        // themselves.
        if (firstLocation) {
            session.setLatitude(String.valueOf(lastLocation.getLatitude()));
            session.setLongitude(String.valueOf(lastLocation.getLongitude()));

                new VehicleDetailTask("IGPS_StatusWiseVehicleDetail").execute("IGPS_StatusWiseVehicleDetail", soapRequestBuilder.statusWiseVehicleDetail(session.getCompanyId(), -1,currentPage - 1, pageSize,session.getBranchId(), session.getBranchUserId(), "0"));
            firstLocation = false;
        }
    }

    /**
     * Joins bus coordinates as "lat,long" pairs separated by "|". For example, buses at 12.9,77.5
     * and 13.0,77.6 give "12.9,77.5|13.0,77.6". A null or empty list gives "".
     */
    private String joinDestinations (List<Contact> contacts) {
        String destinations = "";
        if(contacts != null) {
            if(contacts.size() > 0) {
                for(int i = 0; i < contacts.size(); i++) {
                    if(i == 0) {
                        destinations = contacts.get(i).getLatitude() + "," + contacts.get(i).getLongitude();
                    } else {
                        destinations += "|" + contacts.get(i).getLatitude() + "," + contacts.get(i).getLongitude();
                    }
                }
            }
        }
        return destinations;
    }


    /**
     * One request from lastLocation to every bus in destinations; its reply decides the distances,
     * the paging and the list order.
     */
    private class DistanceMatrixTask extends AsyncTask<String, Void, String> {
        final String destinations;
        DistanceMatrixTask (String destinations) {
            this.destinations = destinations;
        }

        /**
         * Runs off the main thread and stores the reply body in distanceJson. Any IOException
         * leaves it empty, which onPostExecute later hits as a JSONException.
         */
        @Override
        protected String doInBackground(String... params) {
            // The shared httpClient is rebuilt on every run, with 120-second connect, write and
            // read timeouts.
            httpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            Request.Builder requestBuilder = new Request.Builder();
            // The host can be swapped through the igps.google.url system property. The origin is
            // the last fix, and the destinations string is appended as built.
            requestBuilder.url(System.getProperty("igps.google.url", "https://maps.googleapis.com") + "/maps/api/distancematrix/json?origins=" + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + "&destinations=" + destinations + "&sensor=false&mode=driving&key=" + getResources().getString(R.string.maps_api_key));
            Request request = requestBuilder.build();
            try {
                Response response = httpClient.newCall(request).execute();
                if(response != null) {
                    distanceJson = response.body().string();
                } else {
                    distanceJson = "";
                }
            } catch (IOException e) {
                e.printStackTrace();
                distanceJson = "";
            }
            return distanceJson;
        }

        /**
         * Runs on the main thread after VehicleDetailTask.onPostExecute has finished. By then
         * parseBusList has set busList even though it was called after this task started.
         */
        @Override
        protected void onPostExecute(String extactJson) {
            // The usage log is posted on every distance result, whether parsing then succeeds or
            // fails.
            new PageLogTask().execute();
            try {
                JSONArray rows = new JSONObject(distanceJson).getJSONArray("rows");
                // With a single origin, only rows[0] exists. Its elements come in the same order
                // as the destinations, so element i belongs to nearbyBuses entry i.
                JSONArray elements = rows.getJSONObject(0).getJSONArray("elements");

                for(int i = 0; i < elements.length(); i++) {
                    JSONObject distanceObj = elements.getJSONObject(i).optJSONObject("distance");
                    // A destination with no road to it has no distance: its bus is listed last,
                    // with no distance text.
                    if (distanceObj == null) distanceObj = new JSONObject().put("value", Double.MAX_VALUE).put("text", "");
                    // getString turns the numeric metre value into text, which the comparator
                    // parses back with Double.valueOf.
                    String distanceValue = distanceObj.getString("value");
                    nearbyBuses.get(i).setDistanceValue(distanceValue);
                    nearbyBuses.get(i).setDistanceText(distanceObj.getString("text"));
                }

                // Page count rounds up; for example, 23 buses with a page size of 10 give
                // ceil(2.3) = 3 buttons.
                pageCount = (int) Math.ceil((double) busList.size() / (double) pageSize);
                // Buttons are drawn only when there is more than one page's worth of buses;
                // otherwise the earlier state of the paging row is left as it is.
                if(busList!=null && busList.size()>pageSize) {
                    try {
                        pagingLayout.removeAllViews();
                    } catch (Exception ex) {

                    }
                    pagingLayout.setVisibility(View.VISIBLE);
                    // Each button's id is its 0-based index and its label is the 1-based page
                    // number.
                    for (int i = 0; i < pageCount; i++) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
                        params.setMargins(10, 2, 2, 2);
                        Button button = new Button(NearByActivity.this);
                        button.setId(i);
                        button.setLayoutParams(params);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        button.setGravity(Gravity.CENTER);
                        button.setBackgroundResource(R.drawable.ic_action_box);
                        button.setText(String.valueOf(i + 1));
                        button.setPadding(10, 10, 10, 10);
                        button.setTypeface(null, Typeface.BOLD);
                        button.setOnClickListener(NearByActivity.this);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The label is the page number, so tapping "2" sets currentPage to
                                // 2 and requests server page 1.
                                currentPage = Integer.parseInt(button.getText().toString());
                                selectedPage = currentPage;
                                try {
                                    // create a ProgressDialog instance
                                    progressDialog7 = new ProgressDialog(NearByActivity.this);
                                    progressDialog7.setMessage("Loading...");
                                    progressDialog7.setCancelable(false);
                                    progressDialog7.setIndeterminate(true);
                                    progressDialog7.show();
                                } catch (Exception ex) {

                                }

                                new VehicleDetailTask("IGPS_StatusWiseVehicleDetail").execute("IGPS_StatusWiseVehicleDetail", soapRequestBuilder.statusWiseVehicleDetail(session.getCompanyId(), -1, currentPage - 1, pageSize,session.getBranchId(), session.getBranchUserId(), "0"));
                            }

                        });

                        pagingLayout.addView(button);
                        // The selected page is shown in red; before any tap (selectedPage 0), the
                        // first button is red.
                        if (selectedPage - 1 == i || selectedPage == 0 && i == 0) {
                            button.setTextColor(Color.RED);
                        } else {
                            button.setTextColor(Color.WHITE);
                        }
                    }
                }


                // Sorting by distance happens only after every distance has been set by index,
                // because sorting earlier would break the index match with the reply.
                if(nearbyBuses != null && nearbyBuses.size() > 0) {
                    Collections.sort(nearbyBuses, new Comparator<Contact>() {
                        @Override
                        public int compare(Contact lhs, Contact rhs) {
                            return  Double.valueOf(lhs.getDistanceValue()).compareTo(Double.valueOf(rhs.getDistanceValue()));
                        }
                    });
                    // The click handler reads from nearbyBuses by position, so it relies on the
                    // adapter holding this same sorted list.
                    adapter = new NearbyBusAdapter(NearByActivity.this, nearbyBuses, new NearbyBusAdapter.NearbyBusClickListener() {
                        @Override
                        public void onItemClick(Contact model, int position) {
                            Intent intent = new Intent(NearByActivity.this, NearByBusMapDirectionActivity.class);
                            // Coordinates are stored as strings and parsed to doubles for the map
                            // activity.
                            intent.putExtra("Latitude", Double.parseDouble(nearbyBuses.get(position).getLatitude()));
                            intent.putExtra("Longitude", Double.parseDouble(nearbyBuses.get(position).getLongitude()));
                            intent.putExtra("BusName", nearbyBuses.get(position).getBusNo());
                            startActivity(intent);
                        }
                    });
                    recyclerView.setAdapter(adapter);

                    // The swipe spinner is stopped here and in the JSON-error branch.
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    recyclerView.setAdapter(null);
                    Toast.makeText(NearByActivity.this, "No Data Available", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(NearByActivity.this, "No Data Available", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Sends one SOAP call in the background: params[0] is the method name and params[1] is the
     * built request body.
     */
    private class VehicleDetailTask extends AsyncTask<String, Void, String> {
        private final String requestType;

        VehicleDetailTask(String requestType) {
            this.requestType = requestType;
        }

        @Override
        protected String doInBackground(String... params) {
            return webService.sendSoapRequest(params[0], params[1]);
        }

        /**
         * An empty or null reply dismisses the dialog and opens InternetErrorActivity. Otherwise,
         * only this request type is parsed.
         */
        @Override
        protected void onPostExecute(String jsonString) {

            if(TextUtils.isEmpty(jsonString)){
                try {
                    if(progressDialog7!=null && progressDialog7.isShowing()){
                        progressDialog7.dismiss();
                    }
                } catch (Exception ex){

                }

                Intent intent = new Intent(NearByActivity.this, InternetErrorActivity.class);
                startActivity(intent);
            } else {
                if (requestType.equals("IGPS_StatusWiseVehicleDetail")) {
                    try {
                        if(progressDialog7!=null && progressDialog7.isShowing()){
                            progressDialog7.dismiss();
                        }
                    } catch (Exception ex){

                    }

                    // nearbyBuses is parsed first and starts the distance request. busList is
                    // filled right after, still on the main thread, so it is ready before that
                    // request's result is handled.
                    parseNearbyBuses(jsonString, "LastBusLocation");
                    parseBusList(jsonString, "BUSNo");
                }
            }
        }
    }
    /**
     * Posts a form-encoded usage record containing the page name and the company, branch and
     * branch-user ids from preferences. The reply is not used.
     */
    class PageLogTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Every outcome is returned as a string: the first reply line on HTTP 200, "false : " plus
         * the code for any other status, or "Exception: " plus the message.
         */
        @Override
        protected String doInBackground(String... Data) {

            try {
                // The target can be swapped through the igps.usage.url system property.
                URL url = new URL(System.getProperty("igps.usage.url", "http://pagelog.example/Tracker/MUT_Anroid"));
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("GMU_PageName", "iGPS");
                jsonParam.put("GMU_PNRNo", "0");
                jsonParam.put("CM_CompanyID", session.getCompanyId());
                jsonParam.put("BM_BranchID", session.getBranchId());
                jsonParam.put("BUM_BranchUserID", session.getBranchUserId());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The JSON fields are sent as URL-encoded form pairs, not as JSON.
                writer.write(toQueryString(jsonParam));

                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line = "";
                    // Only the first line of the reply body is read.
                    if ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    return sb.toString();
                } else {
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
    /**
     * Turns each JSON key and value into "key=value" pairs joined by "&", encoded as UTF-8 in the
     * order keys() returns them. For example, {"GMU_PageName":"iGPS","GMU_PNRNo":"0"} gives
     * "GMU_PageName=iGPS&GMU_PNRNo=0".
     */
    private String toQueryString(JSONObject jsonParam) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = jsonParam.keys();

        while (itr.hasNext()) {
            String key = itr.next();
            Object value = jsonParam.get(key);

            // "&" goes before every pair except the first.
            if (first)
                first = false;
            else
                result.append("&");

            // URLEncoder turns a space into "+" and other reserved characters into %XX escapes.
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }

        return result.toString();
    }

}
