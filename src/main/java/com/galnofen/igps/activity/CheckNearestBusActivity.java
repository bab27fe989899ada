/*
 * Shows the buses near a given point, fetched from a SOAP service, in a list the user can refresh.
 * onCreate reads the point, company id and search distance from the intent extras, shows a
 * blocking progress dialog and starts a BusDataTask; the refresh button and the swipe gesture
 * start the same request again. The task sends the request on a pool thread, then on the main
 * thread either opens the internet-error screen for an empty reply or has parseBuses rebuild
 * busList from the XML and binds a new NearestBusAdapter to it. The task holds the activity only
 * through a weak reference, so it does nothing once the activity has been collected.
 */
package com.galnofen.igps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.NearestBusAdapter;
import app.model.Layout;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import com.galnofen.igps.R;
import com.galnofen.igps.base.BaseActivity;
import com.galnofen.igps.util.CrashHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckNearestBusActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView busRecycler;
    private NearestBusAdapter busAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read from the LATITUDE and LONGITUDE extras; they stay 0.0 when the intent carries no
     * extras, and are sent as strings.
     */
    private double latitude, longitude;
    /**
     * Passed to the request builder as the raw DISTANCEKM extra string, so it is null when the
     * extra is absent.
     */
    private String distanceKm;
    /**
     * Comes from the intent, not the reply, and is stamped onto every parsed bus.
     */
    private int companyId;
    /**
     * Replaced with a new list on each parse rather than appended to, and handed straight to the
     * adapter.
     */
    private List<Layout> busList;
    private Bundle extras;
    private AutoCompleteTextView searchInput;
    private LinearLayout searchLayout;

    private AppPreferences appHelper;

    /**
     * Builds the request body; xmlClient both sends it and parses the reply.
     */
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final SoapClient xmlClient = new SoapClient();
    /**
     * Holds the header button references wired up in onCreate.
     */
    private final BaseActivity baseHelper = new BaseActivity();

    /**
     * Shown only in onCreate; either branch of the task's onPostExecute dismisses it if it is
     * still showing.
     */
    private ProgressDialog progressDialog4;

    /**
     * Turns each element named tag into a Layout. Every child value is read in its own try block,
     * so a missing or malformed child leaves only that field at the Layout default; for example, a
     * Speed of "abc" throws NumberFormatException, speed stays unset, and Latitude is still read.
     */
    private void parseBuses(String xml, String tag) {

        // If parseXml returns null, nodes stays null and busList ends up empty, which
        // onPostExecute reports as "No Data Available".
        Document doc = xmlClient.parseXml(xml);
        NodeList nodes = null;
        if (doc != null) {
            nodes = doc.getElementsByTagName(tag);
        }
        Layout bus;
        // Built fresh on every call, so a refresh drops the previous results even when the new
        // reply has no buses.
        busList = new ArrayList<>();
        if (nodes != null && nodes.getLength() > 0) {
            // The bound is inclusive: at index getLength() item() returns null, and the null check
            // below keeps that pass from adding a bus.
            for (int i = 0; i <= nodes.getLength(); i++) {

                Element element = (Element) nodes.item(i);
                if (element != null) {
                    bus = new Layout();
                    try {
                        // Only the first matching descendant is used; if none exists, item(0) is
                        // null and the resulting NullPointerException is caught like a parse
                        // error.
                        bus.setBusId(Integer.parseInt(element
                                .getElementsByTagName("BM_BusID").item(0)
                                .getTextContent()));

                    } catch (Exception ignored) {
                    }
                    try {
                        bus.setBusNo(element
                                .getElementsByTagName("BM_BusNo").item(0)
                                .getTextContent());
                    } catch (Exception ignored) {
                    }

                    try {

                        bus.setSpeed(Double.parseDouble(element
                                .getElementsByTagName("Speed").item(0)
                                .getTextContent()));
                    } catch (Exception ignored) {
                    }

                    try {
                        bus.skipActive(Integer.parseInt(element
                                .getElementsByTagName("BM_ISactive").item(0)
                                .getTextContent()));

                    } catch (Exception ignored) {
                    }

                    try {
                        bus.setEntryTime(element
                                .getElementsByTagName("LD_EntryTime").item(0)
                                .getTextContent());

                    } catch (Exception ignored) {
                    }

                    try {
                        bus.setScheduleDate(element
                                .getElementsByTagName("BS_ScheduleDate")
                                .item(0).getTextContent());

                    } catch (Exception ignored) {
                    }
                    try {
                        bus.setRouteTime(element
                                .getElementsByTagName("RT_RouteTime").item(0)
                                .getTextContent());

                    } catch (Exception ignored) {
                    }

                    try {
                        bus.setRouteName(element
                                .getElementsByTagName("RT_RouteName").item(0)
                                .getTextContent());

                    } catch (Exception ignored) {
                    }
                    try {
                        bus.setDriverName(element
                                .getElementsByTagName("DriverName").item(0)
                                .getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        bus.setDriverContact(element
                                .getElementsByTagName("DriverContact").item(0)
                                .getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        bus.setLocation(element
                                .getElementsByTagName("Location").item(0)
                                .getTextContent());
                    } catch (Exception ignored) {
                    }

                    try {

                        bus.setIgnitionStatus(Integer.parseInt(element
                                .getElementsByTagName("IgnitionStatus").item(0)
                                .getTextContent()));
                    } catch (Exception ignored) {
                    }

                    try {

                        bus.setVehicleStatus(Integer.parseInt(element
                                .getElementsByTagName("VehicleStatus").item(0)
                                .getTextContent()));
                    } catch (Exception ignored) {
                    }

                    try {
                        bus.setLatitude(Double.parseDouble(element
                                .getElementsByTagName("Latitude").item(0)
                                .getTextContent()));

                    } catch (Exception ignored) {
                    }

                    try {
                        bus.setLongitude(Double.parseDouble(element
                                .getElementsByTagName("Longitude").item(0)
                                .getTextContent()));

                    } catch (Exception ignored) {
                    }

                    try {
                        bus.skipTemperature(Double.parseDouble(element
                                .getElementsByTagName("Temperature").item(0)
                                .getTextContent()));

                    } catch (Exception ignored) {
                    }

                    try {
                        bus.setRouteId(Integer.parseInt(element
                                .getElementsByTagName("RM_RouteID").item(0)
                                .getTextContent()));
                    } catch (Exception ignored) {
                    }

                    try {
                        bus.setRouteTimeId(Integer.parseInt(element
                                .getElementsByTagName("RT_RouteTimeID")
                                .item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }

                    try {
                        bus.setDistanceKm(Double.parseDouble(element
                                .getElementsByTagName("DistanceKM").item(0)
                                .getTextContent()));
                    } catch (Exception ignored) {
                    }

                    try {
                        bus.setLastIdleStatusTime(element
                                .getElementsByTagName("LastIdleStatustime")
                                .item(0).getTextContent());
                    } catch (Exception ignored) {
                    }

                    try {

                        bus.setOdometerReading(element
                                .getElementsByTagName("OdoMeterReading")
                                .item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {

                        bus.setMainBattery(Integer.parseInt(element
                                .getElementsByTagName("LD_MainBattery").item(0)
                                .getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {

                        bus.setAcStatus(Integer.parseInt(element
                                .getElementsByTagName("LD_AC").item(0)
                                .getTextContent()));
                    } catch (Exception ignored) {
                    }
                    // Set outside the try blocks, so every bus in the list carries the company id
                    // from the intent.
                    bus.setCompanyId(companyId);
                    busList.add(bus);

                }
            }
        }


    }

    /**
     * Builds the same request as onCreate and onRefresh; only the refresh button calls it.
     */
    private void fetchBuses() {
        // The action name goes both to the constructor, where it picks the branch in
        // onPostExecute, and as params[0], the SOAP method sent.
        BusDataTask task = new BusDataTask("IGPS_CheckNearestBuses", this);
        // THREAD_POOL_EXECUTOR lets requests run side by side, so overlapping refreshes each
        // rebuild busList and the adapter when they finish.
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                "IGPS_CheckNearestBuses",
                requestBuilder.checkNearestBuses(
                        companyId,
                        String.valueOf(latitude),
                        String.valueOf(longitude),
                        distanceKm,
                        appHelper.getBranchId(),
                        appHelper.getBranchUserId()));
    }

    /**
     * Called by the swipe gesture, which has already turned the spinner on; the task turns it off
     * when the reply arrives.
     */
    @Override
    public void onRefresh() {
        BusDataTask task = new BusDataTask("IGPS_CheckNearestBuses", this);
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                "IGPS_CheckNearestBuses",
                requestBuilder.checkNearestBuses(
                        companyId,
                        String.valueOf(latitude),
                        String.valueOf(longitude),
                        distanceKm,
                        appHelper.getBranchId(),
                        appHelper.getBranchUserId()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The screen layout is inflated into contentWrapper from BaseActivity rather than set with
        // setContentView, so the base frame stays around it.
        inflater.inflate(R.layout.activity_businfo, contentWrapper, true);

        // setDefaultUncaughtExceptionHandler applies to every thread in the process, not just this
        // screen, until another handler replaces it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                CheckNearestBusActivity.this, "CheckNearBus Activity"));
        searchInput = findViewById(R.id.edt_search);
        searchLayout = findViewById(R.id.linearTotalBusSearch);
        baseHelper.backButton = findViewById(R.id.back_btn);
        busList = new ArrayList<>();
        // The back button simply finishes this activity.
        baseHelper.backButton.setOnClickListener(view -> finish());

        busRecycler = findViewById(R.id.rv_busdata);
        busRecycler.setLayoutManager(new LinearLayoutManager(
                CheckNearestBusActivity.this));
        // Without extras the request goes out with 0.0 coordinates, company id 0 and a null
        // distance.
        extras = getIntent().getExtras();
        if (extras != null) {
            latitude = extras.getDouble("LATITUDE");
            longitude = extras.getDouble("LONGITUDE");
            companyId = extras.getInt("COMPANY_ID");
            distanceKm = extras.getString("DISTANCEKM");
        }

        refreshLayout = findViewById(R.id.swipeRefreshTotalBusScreen);
        // Must exist before the first request is built below, because the request reads the branch
        // id and branch user id from it.
        appHelper = new AppPreferences(CheckNearestBusActivity.this);
        // The dialog cannot be cancelled, so the screen stays blocked until the task dismisses it;
        // if creating or showing it throws, loading continues without it.
        try {

            progressDialog4 = new ProgressDialog(CheckNearestBusActivity.this);
            progressDialog4.setMessage("Loading...");
            progressDialog4.setCancelable(false);
            progressDialog4.setIndeterminate(true);
            progressDialog4.show();
        } catch (Exception ignored) {
        }

        BusDataTask task = new BusDataTask("IGPS_CheckNearestBuses", this);
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                "IGPS_CheckNearestBuses",
                requestBuilder.checkNearestBuses(
                        companyId,
                        String.valueOf(latitude),
                        String.valueOf(longitude),
                        distanceKm,
                        appHelper.getBranchId(),
                        appHelper.getBranchUserId()));
        baseHelper.refreshButton = findViewById(R.id.btn_refresh);
        baseHelper.refreshButton.setVisibility(View.VISIBLE);
        baseHelper.refreshButton.setOnClickListener(view -> {
            // The button does not come from the swipe gesture, so it turns the spinner on itself
            // before fetching.
            refreshLayout.setRefreshing(true);
            fetchBuses();
        });
        baseHelper.searchButton = findViewById(R.id.btn_search);
        // Hidden, so its listener runs only if something makes the button visible again.
        baseHelper.searchButton.setVisibility(View.GONE);
        baseHelper.searchButton.setOnClickListener(view -> {
            searchLayout.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            // Each click of the search button adds another TextWatcher to searchInput.
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String text = searchInput.getText().toString();

                    // Filters the current adapter by the whole field text on every change.
                    busAdapter.filter(text);
                }
            });
        });

        refreshLayout.setOnRefreshListener(this);
        // The spinner cycles through these five colors while refreshing.
        refreshLayout.setColorSchemeColors(getResources().getColor(
                R.color.onroad_color), getResources().getColor(
                R.color.onhalt_color), getResources().getColor(
                R.color.inactive_color), getResources().getColor(
                R.color.idle_color), getResources().getColor(
                R.color.noschedule_color));

    }

    /**
     * Static, so it holds no implicit reference to the activity; it reaches the activity only
     * through activityRef.
     */
    private static class BusDataTask extends AsyncTask<String, Void, String> {
        private final String actionName;
        private final WeakReference<CheckNearestBusActivity> activityRef;

        BusDataTask(String actionName, CheckNearestBusActivity activity) {
            this.actionName = actionName;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the method name and params[1] the request body. Once the activity is
            // gone nothing is sent, and onPostExecute returns at its own null check.
            CheckNearestBusActivity activity = activityRef.get();
            if (activity == null) return null;
            return activity.xmlClient.sendSoapRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            CheckNearestBusActivity activity = activityRef.get();
            if (activity == null) return;

            // TextUtils.isEmpty covers both a null and an empty reply, and both are treated as a
            // network failure.
            if (TextUtils.isEmpty(result)) {
                try {
                    if (activity.progressDialog4 != null && activity.progressDialog4.isShowing()) {
                        activity.progressDialog4.dismiss();
                    }
                } catch (Exception ignored) {}

                activity.refreshLayout.setRefreshing(false);
                // The dialog and spinner are cleared first so they are gone when the user returns
                // from the error screen.
                activity.startActivity(new Intent(activity, InternetErrorActivity.class));

            } else if (actionName.equals("IGPS_CheckNearestBuses")) {

                try {
                    if (activity.progressDialog4 != null && activity.progressDialog4.isShowing()) {
                        activity.progressDialog4.dismiss();
                    }
                } catch (Exception ignored) {}

                // "NearestBuses" is the tag of the repeated element holding one bus.
                activity.parseBuses(result, "NearestBuses");
                activity.refreshLayout.setRefreshing(false);

                // A non-empty result gets a new adapter; an empty one only shows a toast, so the
                // recycler keeps whatever adapter it already had.
                if (activity.busList != null && !activity.busList.isEmpty()) {
                    activity.busAdapter = new NearestBusAdapter(activity, activity.busList);
                    activity.busRecycler.setAdapter(activity.busAdapter);
                } else {
                    Toast.makeText(activity, "No Data Available", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
