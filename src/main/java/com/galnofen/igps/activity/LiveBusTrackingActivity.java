/*
 * Shows one bus's live position on a Google map by repeatedly asking a SOAP service for it and
 * moving a marker to each reported point. onCreate takes the bus from the launching intent and
 * sends a first request through BusLocationTask, whose onPostExecute hands the XML reply to
 * parseBusLocation; that stores coordinates, place name and refresh interval in fields and calls
 * showLocation to draw. The firstLoad flag is shared by all of these: while it is true each reply
 * clears the map, places a new marker and may show the loading dialog, and once a marker exists it
 * is cleared so later replies only animate that marker. Repeat polls are runnables on a
 * main-looper Handler, started by onResume and by the first reply that places the bus, and removed
 * in onStop and onDestroy.
 */
package com.galnofen.igps.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galnofen.igps.R;
import com.galnofen.igps.util.MarkerAnimator;
import app.model.Layout;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Registers itself as the map-ready callback and as the GoogleApiClient connection listener; the
 * connection callbacks below are empty, so nothing here reacts to the client's state.
 */
public class LiveBusTrackingActivity extends FragmentActivity
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * requestBuilder produces the request body passed as the task's second parameter, and
     * apiClient both sends that request and parses the reply into a DOM document.
     */
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final SoapClient apiClient = new SoapClient();
    private AppPreferences userSession;

    // ── Map ───────────────────────────────────────────────────────────────
    private GoogleMap googleMap;
    private GoogleApiClient googleApiClient;

    private Marker busMarker;

    // ── UI Elements ───────────────────────────────────────────────────────
    private TextView directionView;
    private TextView addressView;
    private TextView busNumberView;
    private LinearLayout detailsLayout;
    private ImageView backButton;
    private Button recenterButton;
    private ProgressDialog loadingDialog;

    // ── Location Data ─────────────────────────────────────────────────────
    private Layout busData;
    /**
     * Boxed so that null means no coordinate has been parsed yet; both keep their values across
     * polls.
     */
    private Double busLatitude;
    private Double busLongitude;
    private LatLng currentLocation;
    private LatLng previousLocation;
    /**
     * Last position shown on the map: the start point of the next marker animation and the target
     * of the recenter button. It is seeded from the intent data only when both of its coordinates
     * are nonzero.
     */
    private LatLng lastLocation;
    private String locationName = "";

    // ── Polling ───────────────────────────────────────────────────────────
    private int refreshIntervalMs = 2000;
    private Handler handler;

    private boolean firstLoad = true;

    /**
     * Sends a single request and does not post itself again, so each posting of it yields exactly
     * one request.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            new BusLocationTask("GPS_TrackBusLocationWithBusid", LiveBusTrackingActivity.this)
                    .execute("GPS_TrackBusLocationWithBusid",
                            requestBuilder.trackBusLocation(
                                    String.valueOf(userSession.getCompanyId()),
                                    String.valueOf(busData.getBusId())));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the status bar, which is made transparent below on API 21 and
        // later.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Keeps the display awake while tracking is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setSharedElementEnterTransition(
                    TransitionInflater.from(this).inflateTransition(R.transition.changebounds));
        }
        setContentView(R.layout.activity_route);

        userSession = new AppPreferences(this);

        // Without a "Busdata" extra busData stays null, no request is sent, onResume starts no
        // chain and the screen shows only the empty map.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("Busdata")) {
            busData = (Layout) extras.get("Busdata");
        }

        // Set up the map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // Bind UI
        detailsLayout = findViewById(R.id.detLin);
        directionView   = findViewById(R.id.direct);
        directionView.setSelected(true);
        addressView   = findViewById(R.id.st_add);
        addressView.setSelected(true);
        busNumberView    = findViewById(R.id.distance);

        // Bound to the main looper so that every polling runnable runs on the UI thread, where the
        // AsyncTask must be started and the views touched.
        handler = new Handler(Looper.getMainLooper());
        backButton = findViewById(R.id.back);
        recenterButton = findViewById(R.id.btn_recenter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveBusTrackingActivity.super.onBackPressed();
            }
        });

        // ── Start Loading / Polling ───────────────────────────────────────
        if (busData != null &&  busData.getBusId() != 0) {
            // On a fresh activity loadingDialog is still null, so it is only built here;
            // BusLocationTask.onPreExecute shows it because firstLoad is true.
            if (loadingDialog != null) {
                loadingDialog.show();
            } else {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage("Loading...");
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            // A zero coordinate is treated as no known position, leaving lastLocation null until
            // the first parsed reply sets it.
            if (busData.getLatitude() != 0.0 && busData.getLongitude() != 0.0) {
                lastLocation = new LatLng(busData.getLatitude(), busData.getLongitude());
            }
            // Stays hidden until parseBusLocation has a position and a map to show it on.
            recenterButton.setVisibility(View.GONE);
            recenterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button becomes visible only after parseBusLocation has assigned
                    // lastLocation, so it holds a position by the time it can be tapped.
                    if (lastLocation.latitude != 0.0 && lastLocation.longitude != 0.0) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(lastLocation.latitude, lastLocation.longitude))
                                .zoom(16f)
                                .build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
            });
            // First request goes out at once rather than after refreshIntervalMs.
            new BusLocationTask("GPS_TrackBusLocationWithBusid", this)
                    .execute("GPS_TrackBusLocationWithBusid",
                            requestBuilder.trackBusLocation(
                                    String.valueOf(userSession.getCompanyId()),
                                    String.valueOf(busData.getBusId())));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending runnable on this handler, both pollRunnable and
            // the self-reposting chains.
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pollRunnable != null) {
            // Only pollRunnable is removed here; the self-reposting chains keep polling while
            // paused until onStop clears the handler.
            handler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null && busData != null) {
            // Each resume starts a new repeating chain, using the interval last received from the
            // server. Because onStop clears the handler first, a stop and start cycle does not
            // stack chains on this handler. Without bus data there is nothing to poll.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new BusLocationTask("GPS_TrackBusLocationWithBusid", LiveBusTrackingActivity.this)
                            .execute("GPS_TrackBusLocationWithBusid",
                                    requestBuilder.trackBusLocation(
                                            String.valueOf(userSession.getCompanyId()),
                                            String.valueOf(busData.getBusId())));

                    handler.postDelayed(this, refreshIntervalMs);
                }
            }, refreshIntervalMs);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Builds and connects a new client on every start.
        connectGoogleApi();
    }

    @Override
    protected void onStop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(null);
        }
        // onStart builds and connects a new client.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    // ── Map Ready ─────────────────────────────────────────────────────────


    @Override
    public void onMapReady(GoogleMap map) {
        // Stored so parseBusLocation can draw; until this runs, parseBusLocation returns before
        // touching the map.
        googleMap = map;
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
    }

    // ── Google API Callbacks ──────────────────────────────────────────────

    @Override
    public void onConnected(Bundle bundle) {
        // Not used
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Not used
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Not used
    }

    private void updateBusMarker(Double latitude, Double longitude) {
        // A marker is created only while firstLoad is true; afterwards MarkerAnimator moves the
        // existing one. Removing an earlier marker keeps a single bus marker if several first-load
        // replies arrive.
        if (this.firstLoad) {
            LatLng position = new LatLng(latitude, longitude);

            if (busMarker != null) {
                busMarker.remove();
            }
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(position);
            markerOptions.flat(true);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_icon_new_yellow));
            busMarker = googleMap.addMarker(markerOptions);
            // The details panel appears only once the bus has a marker.
            detailsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void moveCamera(LatLng position) {
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(buildCameraPosition(position)));
    }

    private void showLocation(LatLng latlng) {

        // On first load parseBusLocation has just set lastLocation to the new position, so
        // refreshMap centres the camera on it once the map has loaded.
        if (firstLoad) {
            refreshMap(lastLocation, latlng);
        }

        if (latlng != null) {
            if (firstLoad) {
                updateBusMarker(latlng.latitude, latlng.longitude);
            }

            // On the first load previousLocation equals latlng, so the animation starts and ends
            // at the same point; later, for example from (10.0, 76.0) to (10.001, 76.0), it runs
            // from the last shown point to the new one.
            previousLocation = lastLocation;
            currentLocation = latlng;


            // An empty name leaves whatever text the views already show.
            if (!TextUtils.isEmpty(locationName)) {
                directionView.setText(locationName);
                addressView.setText(locationName);
            }
            // busData is non-null here because polling only starts when it was present.
            if (!TextUtils.isEmpty(busData.getBusNo())) {
                busNumberView.setText("Bus No : " + busData.getBusNo());
            }

            // Moves busMarker from previousLocation to currentLocation on googleMap; the callback
            // does nothing on finish or cancel.
            MarkerAnimator.animateMarker(
                    busMarker,
                    firstLoad,
                    googleMap,
                    previousLocation,
                    currentLocation,
                    0,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

            // Becomes the start point of the next poll's animation and the recenter target.
            lastLocation = latlng;
        }
    }

    // ── Build Camera Position ─────────────────────────────────────────────

    /**
     * Builds a CameraPosition centered on the given position with a zoom level of 16.
     */
    private CameraPosition buildCameraPosition(LatLng target) {
        return new CameraPosition.Builder()
                .target(target)
                .zoom(16f)
                .build();
    }

    // =========================================================================
    // XML Response Parser
    // =========================================================================

    /**
     * Parses the XML response from the server to extract bus location data.
     */
    private void parseBusLocation(String xmlResponse, String rootTagName) {
        // parseXml may return null, which is treated the same as a reply without the root tag.
        Document xmlDoc = apiClient.parseXml(xmlResponse);
        NodeList rootNodes = (xmlDoc != null) ? xmlDoc.getElementsByTagName(rootTagName) : null;

        if (rootNodes == null || rootNodes.getLength() <= 0) {
            return;
        }

        // NodeList.item returns null for an index past the end, and the null check below skips it;
        // with several root elements the values of the last one win.
        for (int i = 0; i <= rootNodes.getLength(); i++) {
            Element rootNode = (Element) rootNodes.item(i);
            if (rootNode != null) {
                try {
                    // getElementsByTagName searches all descendants and item(0) takes the first
                    // match; a missing tag makes item return null, and the exception from reading
                    // it is caught so the previous value stays.
                    Element latElement = (Element) rootNode.getElementsByTagName("LD_Latitude").item(0);
                    busLatitude = Double.parseDouble(latElement.getTextContent());


                } catch (Exception ignored) {
                    // Value missing or unparsable
                }
                try {
                    Element longElement = (Element) rootNode.getElementsByTagName("LD_Longitude").item(0);
                    busLongitude = Double.parseDouble(longElement.getTextContent());


                } catch (Exception ignored) {
                    // Value missing or unparsable
                }

                try {
                    Element locationElement = (Element) rootNode.getElementsByTagName("LD_Location").item(0);
                    locationName = locationElement.getTextContent();


                } catch (Exception ignored) {
                    // Value missing
                }

                try {
                    Element intervalElement = (Element) rootNode.getElementsByTagName("RefreshInterval").item(0);
                    // Taken as milliseconds by postDelayed, so "5000" spaces later requests 5
                    // seconds apart; text that is not an integer keeps the previous interval.
                    refreshIntervalMs = Integer.parseInt(intervalElement.getTextContent());

                } catch (Exception ignored) {
                    // Value missing or unparsable
                }
            }
        }

        // busLatitude and busLongitude keep the values from the previous poll when a field is
        // missing or fails to parse. Until a response gives both, or while the map is not yet
        // delivered, nothing is drawn and the next poll tries again.
        if (busLatitude == null || busLongitude == null || googleMap == null) {
            return;
        }
        LatLng busPosition = new LatLng(busLatitude, busLongitude);
        // On first load the camera target and animation start are moved to the fresh position,
        // replacing any seed from the intent data.
        if(firstLoad){
            this.lastLocation = busPosition;
        }
        // The first reply with a drawable position reveals the recenter button.
        if (recenterButton.getVisibility() == View.GONE)
            recenterButton.setVisibility(View.VISIBLE);
        showLocation(busPosition);


    }

    private void refreshMap(LatLng lastLocation, LatLng latlng) {
        // Clearing removes every marker, including an earlier busMarker; updateBusMarker then adds
        // a new one.
        googleMap.clear();


        // The camera move waits for the map-loaded callback and uses the lastLocation argument
        // captured when this method ran, not the field.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                moveCamera(lastLocation);
            }
        });

    }

    /**
     * Builds a client for the LocationServices API with this activity as listener and connects it;
     * onStop disconnects the client held in googleApiClient.
     */
    private synchronized void connectGoogleApi() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        googleApiClient = builder.build();
        googleApiClient.connect();
    }
    // =========================================================================
    // AsyncTask for Background Network Call
    // =========================================================================

    /**
     * Runs the network call on a background thread and parses the response
     * on the main thread. Holds the activity through a WeakReference.
     */
    private static class BusLocationTask extends AsyncTask<String, Void, String> {

        /**
         * Weak so that a pending request does not keep a finished activity in memory; every
         * callback checks for null before using it.
         */
        private final WeakReference<LiveBusTrackingActivity> activityRef;
        /**
         * Selects how onPostExecute handles the reply; only "GPS_TrackBusLocationWithBusid" is
         * parsed.
         */
        private final String method;

        BusLocationTask(String method, LiveBusTrackingActivity activity) {
            this.method = method;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            LiveBusTrackingActivity activity = activityRef.get();
            // A task still running after the activity is collected sends nothing and shows nothing.
            if (activity == null) {
                return null;
            }
            // params[0] is the SOAP method name and params[1] the request body built by
            // SoapRequestBuilder.
            return activity.apiClient.sendSoapRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            final LiveBusTrackingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The dialog is dismissed on each response until the bus is on the map. Later polls
            // never show it, because onPreExecute checks firstLoad as well.
            if (activity.firstLoad && activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
            if (TextUtils.isEmpty(result)) {
                // An empty or null reply opens InternetErrorActivity and schedules nothing new; a
                // chain started in onResume keeps polling.
                activity.startActivity(new Intent(activity, InternetErrorActivity.class));
                return;
            }
            if (method.equals("GPS_TrackBusLocationWithBusid")) {
                // Bus location fields are read from each "BusLiveLocationOnMap" element of the
                // reply.
                activity.parseBusLocation(result, "BusLiveLocationOnMap");
                // On the first response that puts the bus on the map two more chains start: an
                // anonymous runnable that reschedules itself, and pollRunnable. pollRunnable does
                // not re-post itself, so it runs once. onResume has already started a chain; each
                // chain sends its own request per interval.
                if (activity.firstLoad && activity.busMarker != null) {
                    if (activity.handler != null) {
                        activity.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new BusLocationTask("GPS_TrackBusLocationWithBusid", activity)
                                        .execute("GPS_TrackBusLocationWithBusid",
                                                activity.requestBuilder.trackBusLocation(
                                                        String.valueOf(activity.userSession.getCompanyId()),
                                                        String.valueOf(activity.busData.getBusId())));
                                activity.handler.postDelayed(this, activity.refreshIntervalMs);
                            }
                        }, activity.refreshIntervalMs);
                    }
                    if (activity.handler != null) {
                        // Both go on the same handler; onStop and onDestroy remove both, onPause only pollRunnable.
                        activity.handler.postDelayed(activity.pollRunnable, activity.refreshIntervalMs);
                    }
                }
                // firstLoad is cleared only once the bus is on the map. From here on showLocation
                // skips the camera reset and marker creation and only animates the existing
                // marker.
                activity.firstLoad = activity.busMarker == null;
            }
        }

        @Override
        public void onPreExecute() {
            // Show loading indicator only until the bus is on the map
            if (activityRef.get().firstLoad && activityRef.get().loadingDialog != null) {
                activityRef.get().loadingDialog.show();
            }

        }
    }
}
