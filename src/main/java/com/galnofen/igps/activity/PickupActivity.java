/*
 * Loads pickup-wise bus location rows for one company, route, route time and date through a SOAP
 * call and lists them. onCreate reads those four values from the intent, shows a blocking progress
 * dialog and starts PickupDataTask; the header refresh button and pull-to-refresh start the same
 * request through fetchBusLocations. The task sends the request off the main thread. Back on the
 * main thread it either opens InternetErrorActivity for an empty response or parses the XML into
 * the activity's parallel arrays and binds names, planned times, actual times and variations to a
 * PickupAdapter. Every array is reallocated together whenever a parse finds rows, and all are
 * indexed by row.
 */
package com.galnofen.igps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.PickupAdapter;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;

import com.galnofen.igps.R;
import com.galnofen.igps.base.BaseActivity;
import com.galnofen.igps.util.CrashHandler;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Its layout is inflated into the content area that BaseActivity provides, and it also listens for
 * swipe refresh.
 */
public class PickupActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private PickupAdapter adapter;
    /**
     * Shown only for the first load; refreshes rely on the swipe indicator instead.
     */
    private ProgressDialog progressDialog10;

    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final SoapClient soapClient = new SoapClient();

    private Bundle extras;
    /**
     * These stay 0 and null when the intent has no extras, and the request is still sent with
     * them.
     */
    private int companyId, routeId, routeTimeId;
    private String scheduleDate;

    /**
     * Parallel arrays with one slot per PickupWiseStatus element, sized together in
     * parseXmlResponse; a slot whose tag is missing or unparseable keeps 0, 0.0 or null.
     */
    private int[] routeIds, routeTimeIds, busIds, pickupIds;
    private String[] journeyDates, busNos, driverNames, driverPhones, pickupNames, addresses, pickupTimes;
    private double[] pickupLatitudes, pickupLongitudes, actualLatitudes, actualLongitudes, distances;
    private String[] pickupDateTimes, actualDateTimes, timeVariations;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A separate BaseActivity object used here only to hold the header views found below.
     */
    private final BaseActivity header = new BaseActivity();

    // ======================== ACTIVITY LIFECYCLE ========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the screen into contentWrapper and attaches it, so that the header and list
        // views looked up next exist.
        layoutInflater.inflate(R.layout.activity_pickupwise, contentWrapper, true);

        // Replaces the process-wide handler for uncaught exceptions with one tagged for this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(PickupActivity.this, "Pickup Activity"));

        recyclerView = (RecyclerView) findViewById(R.id.rv_pickupdata);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        extras = getIntent().getExtras();
        if (extras != null) {
            companyId = extras.getInt("COMPANY_ID");
            routeId = extras.getInt("ROUTEID");
            routeTimeId = extras.getInt("ROUTETIMEID");
            scheduleDate = extras.getString("SCHEDULEDATE");
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshPickup);

        header.backButton = (ImageButton) findViewById(R.id.back_btn);
        header.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        header.headerLogo = (TextView) findViewById(R.id.header_logo);
        header.headerLogo.setVisibility(View.VISIBLE);
        header.headerLogo.setText("Pickup Info.");

        // The refresh button turns on the spinner itself, because setRefreshing does not call
        // onRefresh, and then fetches at once without the one-second delay.
        header.refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
        header.refreshButton.setVisibility(View.VISIBLE);
        header.refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                swipeRefreshLayout.setRefreshing(true);
                fetchBusLocations();
            }
        });

        // Non-cancelable and indeterminate, so the screen stays blocked until onPostExecute
        // dismisses the dialog.
        try {
            progressDialog10 = new ProgressDialog(this);
            progressDialog10.setMessage("Loading...");
            progressDialog10.setCancelable(false);
            progressDialog10.setIndeterminate(true);
            progressDialog10.show();
        } catch (Exception e) { }

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // on the serial executor. The first argument names the SOAP method and the second is the
        // request body built from the four intent values.
        new PickupDataTask("Get_PickUpWiseBusLocation", this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "Get_PickUpWiseBusLocation",
                        requestBuilder.getPickUpWiseBusLocation(companyId, routeId, routeTimeId, scheduleDate));

        // The listener is set after the first load has started, and the five colors cycle in the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.onroad_color),
                getResources().getColor(R.color.onhalt_color),
                getResources().getColor(R.color.inactive_color),
                getResources().getColor(R.color.idle_color),
                getResources().getColor(R.color.noschedule_color));
    }

    // ======================== DATA LOADING ========================

    private static class PickupDataTask extends AsyncTask<String, Void, String> {

        /**
         * The weak reference lets a finished activity be collected; onPostExecute does nothing
         * once it has been cleared.
         */
        private final WeakReference<PickupActivity> activityRef;
        /**
         * Selects the result branch, and only Get_PickUpWiseBusLocation has one.
         */
        final String requestName;

        PickupDataTask(String requestName, PickupActivity pickupActivity) {
            this.requestName = requestName;
            this.activityRef = new WeakReference<>(pickupActivity);
        }

        protected String doInBackground(String... params) {
            // Returns whatever sendSoapRequest returns, and onPostExecute treats an empty string
            // as a network failure.
            return activityRef.get().soapClient.sendSoapRequest(params[0], params[1]);
        }

        protected void onPostExecute(String xml) {
            PickupActivity pickupActivity = activityRef.get();
            if (pickupActivity == null) return;

            // For an empty response both spinners stop and InternetErrorActivity opens, leaving
            // the current list as it was.
            if (xml.equals("")) {
                try {
                    if (pickupActivity.progressDialog10 != null && pickupActivity.progressDialog10.isShowing()) {
                        pickupActivity.progressDialog10.dismiss();
                    }
                } catch (Exception e) { }
                pickupActivity.swipeRefreshLayout.setRefreshing(false);
                pickupActivity.startActivity(new Intent(pickupActivity, InternetErrorActivity.class));
            } else if (requestName.equals("Get_PickUpWiseBusLocation")) {
                try {
                    if (pickupActivity.progressDialog10 != null && pickupActivity.progressDialog10.isShowing()) {
                        pickupActivity.progressDialog10.dismiss();
                    }
                } catch (Exception e) { }

                // Parsing happens here on the main thread, before the spinner is cleared.
                pickupActivity.parseXmlResponse(xml, "PickupWiseStatus");
                pickupActivity.swipeRefreshLayout.setRefreshing(false);
                try {
                    // pickupNames is null after a failed or empty parse, which leads to the No
                    // Data Available branch and an emptied list.
                    if (pickupActivity.pickupNames != null && pickupActivity.pickupNames.length > 0) {
                        // A new adapter is built for every successful load rather than updating
                        // the old one.
                        pickupActivity.adapter = new PickupAdapter(pickupActivity,
                                pickupActivity.pickupNames,
                                pickupActivity.pickupDateTimes,
                                pickupActivity.actualDateTimes,
                                pickupActivity.timeVariations);
                        pickupActivity.recyclerView.setAdapter(pickupActivity.adapter);
                    } else {
                        pickupActivity.recyclerView.setAdapter(null);
                        Toast.makeText(pickupActivity, "No Data Available", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ======================== XML PARSING ========================

    private void parseXmlResponse(String xml, String tagName) {
        // Reset first so that a response without rows cannot leave an earlier load's names in
        // place; the other arrays keep their old contents until rows arrive.
        pickupNames = null;
        // A null document is treated like a response with no rows.
        Document doc = soapClient.parseXml(xml);
        NodeList nodeList = null;
        if (doc != null) {
            nodeList = doc.getElementsByTagName(tagName);
        }
        if (nodeList != null && nodeList.getLength() > 0) {
            int len = nodeList.getLength();
            // Every array gets length len, so index i refers to the same row in all of them.
            routeIds = new int[len];
            routeTimeIds = new int[len];
            journeyDates = new String[len];
            busNos = new String[len];
            busIds = new int[len];
            driverNames = new String[len];
            driverPhones = new String[len];
            pickupIds = new int[len];
            pickupNames = new String[len];
            addresses = new String[len];
            pickupTimes = new String[len];
            pickupLatitudes = new double[len];
            pickupLongitudes = new double[len];
            pickupDateTimes = new String[len];
            actualLatitudes = new double[len];
            actualLongitudes = new double[len];
            actualDateTimes = new String[len];
            distances = new double[len];
            timeVariations = new String[len];

            for (int i = 0; i < nodeList.getLength(); i++) {
                // Each tag has its own try: item(0) is null for a missing tag, so getTextContent
                // throws, and the parse calls throw on bad text. Either way only that field of row
                // i keeps its default; for example BusID text abc leaves busIds[i] at 0 while the
                // rest of the row is still read.
                Element element = (Element) nodeList.item(i);
                try {
                    // getElementsByTagName searches all descendants, so the first matching tag
                    // anywhere under the row element is used.
                    int rm_RouteID = Integer.parseInt(element.getElementsByTagName("RM_RouteID").item(0).getTextContent());
                    routeIds[i] = rm_RouteID;
                } catch (Exception e) { }
                try {
                    int rt_RouteTimeID = Integer.parseInt(element.getElementsByTagName("RT_RouteTimeID").item(0).getTextContent());
                    routeTimeIds[i] = rt_RouteTimeID;
                } catch (Exception e) { }
                try {
                    String journeyDate = element.getElementsByTagName("JourneyDate").item(0).getTextContent();
                    journeyDates[i] = journeyDate;
                } catch (Exception e) { }
                try {
                    String busNo = element.getElementsByTagName("BusNo").item(0).getTextContent();
                    busNos[i] = busNo;
                } catch (Exception e) { }
                try {
                    int busId = Integer.parseInt(element.getElementsByTagName("BusID").item(0).getTextContent());
                    busIds[i] = busId;
                } catch (Exception e) { }
                try {
                    String driverName = element.getElementsByTagName("DriverName").item(0).getTextContent();
                    driverNames[i] = driverName;
                } catch (Exception e) { }
                try {
                    String driverPhone = element.getElementsByTagName("DriverPhone").item(0).getTextContent();
                    driverPhones[i] = driverPhone;
                } catch (Exception e) { }
                try {
                    int pickUpId = Integer.parseInt(element.getElementsByTagName("PM_PickupId").item(0).getTextContent());
                    pickupIds[i] = pickUpId;
                } catch (Exception e) { }
                try {
                    String pickUpName = element.getElementsByTagName("PM_PickUpName").item(0).getTextContent();
                    pickupNames[i] = pickUpName;
                } catch (Exception e) { }
                try {
                    String address = element.getElementsByTagName("BLD_Address").item(0).getTextContent();
                    addresses[i] = address;
                } catch (Exception e) { }
                try {
                    String pickUpTime = element.getElementsByTagName("PickUpTime").item(0).getTextContent();
                    pickupTimes[i] = pickUpTime;
                } catch (Exception e) { }
                try {
                    double dLat = Double.parseDouble(element.getElementsByTagName("Pic_Lat").item(0).getTextContent());
                    pickupLatitudes[i] = dLat;
                } catch (Exception e) { }
                try {
                    double dLon = Double.parseDouble(element.getElementsByTagName("Pic_Lon").item(0).getTextContent());
                    pickupLongitudes[i] = dLon;
                } catch (Exception e) { }
                try {
                    String pickupDateTime = element.getElementsByTagName("PickupdateTime").item(0).getTextContent();
                    pickupDateTimes[i] = pickupDateTime;
                } catch (Exception e) { }
                try {
                    double actualLat = Double.parseDouble(element.getElementsByTagName("Actual_Latitude").item(0).getTextContent());
                    actualLatitudes[i] = actualLat;
                } catch (Exception e) { }
                try {
                    double actualLon = Double.parseDouble(element.getElementsByTagName("Actual_Longitude").item(0).getTextContent());
                    actualLongitudes[i] = actualLon;
                } catch (Exception e) { }
                try {
                    String actualDateTime = element.getElementsByTagName("ActualDateTime").item(0).getTextContent();
                    actualDateTimes[i] = actualDateTime;
                } catch (Exception e) { }
                try {
                    double distance = Double.parseDouble(element.getElementsByTagName("Distance").item(0).getTextContent());
                    distances[i] = distance;
                } catch (Exception e) { }
                try {
                    String timeVariation = element.getElementsByTagName("TimeVariation").item(0).getTextContent();
                    timeVariations[i] = timeVariation;
                } catch (Exception e) { }
            }
        }
    }

    // ======================== PULL TO REFRESH ========================

    @Override
    public void onRefresh() {
        try {
            // Waits 1000 ms on a main-thread Handler before fetching, while the swipe indicator is
            // already showing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchBusLocations();
                }
            }, 1000);
        } catch (Exception en) { }
    }

    /**
     * Sends the same request as onCreate but without the progress dialog; onPostExecute clears the
     * swipe indicator.
     */
    private void fetchBusLocations() {
        new PickupDataTask("Get_PickUpWiseBusLocation", this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "Get_PickUpWiseBusLocation",
                        requestBuilder.getPickUpWiseBusLocation(companyId, routeId, routeTimeId, scheduleDate));
    }
}
