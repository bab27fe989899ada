/*
 * Shows a list of vehicles fetched from a SOAP service in one of two modes, chosen from the
 * launching intent's extras: a paged status-wise list (mode 0) or the last location of one bus
 * (mode 1). onCreate picks the mode, shows a blocking progress dialog and starts a
 * FetchBusDataTask, and swipe-to-refresh reruns the same request through loadVehicleData after one
 * second. The task's onPostExecute dismisses the dialog, turns the XML reply into vehicles with
 * parseVehicleList and installs an adapter. In list mode it also fills busItems with
 * parseBusNumbers and builds numbered page buttons, each of which requests its own page. Tapping a
 * row opens LiveBusTrackingActivity for that vehicle.
 */
package com.galnofen.igps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.BusSuggestionAdapter;
import app.adapter.OnRoadBusAdapter;
import app.adapter.NearestBusAdapter2;
import app.model.Badge;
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
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LiveBusTrackingListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnRoadBusAdapter.OnBusClickListener {


    private RecyclerView busRecyclerView;
    private NearestBusAdapter2 busListAdapter;
    private  String statusName="";
    /**
     * mode 0 requests the status-wise list and mode 1 requests a single bus by busId; onCreate
     * sets it from the extras, and loadVehicleData and onPostExecute branch on it.
     */
    private  int pageSize,currentPage,pageCount,companyId,busId,vehicleStatus,mode=0;
    private ProgressDialog loadingDialog;
    /**
     * A value of 0 means no page button has been tapped yet; in that case the first button is
     * drawn red when the buttons are rebuilt.
     */
    private  int selectedPage = 0; //  currently selected page
    private LinearLayout pagingLayout;
    private List<Layout> vehicles;
    private Bundle arguments;
    private AppPreferences userSession2;
    private AppPreferences appSettings;
    private OnRoadBusAdapter busAdapter;
    private OnRoadBusAdapter.OnBusClickListener itemClickListener;

    private SwipeRefreshLayout swipeRefresh;
    private final SoapRequestBuilder requestBuilder4 = new SoapRequestBuilder();
    private final SoapClient soapClient = new SoapClient();
    /**
     * A separate BaseActivity instance used only to hold the header views that are looked up in
     * this activity's own layout.
     */
    private final BaseActivity header = new BaseActivity();
    private int[] busIds;
    private String[] busNumbers;
    /**
     * busItems is rebuilt on each list reply, and the two other lists receive copies of it after
     * parsing.
     */
    private List<Badge> busItems, backupBusItems, originalBusItems;
    private BusSuggestionAdapter busItemAdapter;
    @Override
    public void onBusClick(final Layout item, int position) {

        // The tapped vehicle travels to the tracking screen as the "Busdata" extra.
        Intent intent = new Intent(LiveBusTrackingListActivity.this, LiveBusTrackingActivity.class);
        intent.putExtra("Busdata", item);
        startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The screen's layout is added into contentWrapper, which comes from BaseActivity, instead
        // of being set as the whole content view.
        inflater.inflate(R.layout.activity_bus_live_tracking_list, contentWrapper, true);

        itemClickListener=this;
        // Replaces the default handler for uncaught exceptions on every thread of the process, not
        // only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "TotalBus Activity"));
        header.backButton = (ImageButton) findViewById(R.id.back_btn);
        appSettings=new AppPreferences(this);
        LinearLayout linearSearch = (LinearLayout)findViewById(R.id.linearTotalBusSearch);
        pagingLayout = (LinearLayout)findViewById(R.id.linearPaging);
        vehicles = new ArrayList<>();
        arguments = getIntent().getExtras();
        userSession2 = new AppPreferences(this);
        // pageSize is both the page length sent to the service and the divisor used for the page
        // count in onPostExecute.
        pageSize = userSession2.getPageSize();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshTotalBusScreen);
        userSession2 = new AppPreferences(this);
        header.backButton = (ImageButton) findViewById(R.id.back_btn);
        header.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The presence of a BM_BusID extra selects single-bus mode; otherwise the status list is
        // used, with the title taken from STATUSNAME.
        if (arguments != null) {
            if(getIntent().hasExtra("BM_BusID")) {
                companyId = arguments.getInt("COMPANY_ID");
                busId = arguments.getInt("BM_BusID");
                mode = 1;
            }
            else {
                mode=0;
                companyId=arguments.getInt("COMPANY_ID");
                statusName=arguments.getString("STATUSNAME");
                vehicleStatus=arguments.getInt("VEHICALSTATUS");
                String BusTypeId=arguments.getString("BusTypeID");
            }
        }

        header.headerLogo = (TextView) findViewById(R.id.header_logo);
        header.headerLogo.setVisibility(View.VISIBLE);
        // In mode 1 statusName stays empty, but the logo is hidden a few lines below anyway.
        header.headerLogo.setText(statusName);
        header.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        busItems = new ArrayList<>();
        backupBusItems = new ArrayList<>();


        header.refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
        header.refreshButton.setVisibility(View.INVISIBLE);
        header.searchButton = (ImageButton) findViewById(R.id.btn_search);
        header.searchButton.setVisibility(View.INVISIBLE);
        busRecyclerView = (RecyclerView) findViewById(R.id.rv_busdata);
        busRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Single-bus mode hides the refresh button, the search button and the title.
        if (mode == 1){ header.refreshButton.setVisibility(View.GONE); }
        if (mode == 1){ header.searchButton.setVisibility(View.GONE); }
        if (mode == 1){ header.headerLogo.setVisibility(View.GONE); }
        if (mode == 0) {
            // If the dialog cannot be shown, the error is ignored and the request still starts;
            // later dismiss calls check for null and whether the dialog is showing.
            try {
                loadingDialog = new ProgressDialog(LiveBusTrackingListActivity.this
                );
                loadingDialog.setMessage("Loading...");
                loadingDialog.setCancelable(false);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            } catch (final Exception e) {
                // Do Nothing.
            }

            selectedPage = 0;
            currentPage = 1;
            String soapAction = "IGPS_StatusWiseVehicleDetail";
            // The list request takes the company, the vehicle status, the branch and the branch
            // user from stored preferences rather than from the extras. The page index is
            // zero-based, so page 1 is sent as 0. The stored vehicle status must be a numeric
            // string for parseInt to succeed.
            String Request = requestBuilder4.statusWiseVehicleDetail(userSession2.getCompanyId(),Integer.parseInt(appSettings.getVehicleStatus()), currentPage-1, pageSize,userSession2.getBranchId(),userSession2.getBranchUserId(),"0");
            new FetchBusDataTask(soapAction, this).execute(soapAction, Request);

        } else {
            try {
                loadingDialog = new ProgressDialog(LiveBusTrackingListActivity.this);
                loadingDialog.setMessage("Loading...");
                loadingDialog.setCancelable(false);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            } catch (final Exception e) {
                // Do Nothing.
            }
            String soapAction = "Get_VehicleLastLocation_ByID";
            String Request = requestBuilder4.vehicleLastLocationById(companyId,busId);
            // Single-bus mode sends the company and bus id taken from the extras.
            new FetchBusDataTask(soapAction, this).execute(soapAction, Request);
        }

        swipeRefresh.setOnRefreshListener(this);
        // The refresh spinner cycles through the five status colours.
        swipeRefresh.setColorSchemeColors(
                getResources().getColor(R.color.onroad_color),
                getResources().getColor(R.color.onhalt_color),
                getResources().getColor(R.color.inactive_color),
                getResources().getColor(R.color.idle_color),
                getResources().getColor(R.color.noschedule_color)
        );


    }

    @Override
    public void onRefresh() {
        try {
            // The Handler is created on the main thread, so the reload starts there after a 1000
            // ms delay. No loading dialog is shown for a refresh; the spinner is stopped in
            // onPostExecute.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVehicleData();
                }
            }, 1000);
        } catch (Exception e) {
            // Do Nothing.
        }
    }

    /**
     * Rebuilds the request for the current mode; because it uses currentPage, a refresh reloads
     * the page that was last tapped instead of going back to page 1.
     */
    private void loadVehicleData() {
        if (mode == 0) {
            String soapAction = "IGPS_StatusWiseVehicleDetail";
            String Request = requestBuilder4.statusWiseVehicleDetail(userSession2.getCompanyId(),Integer.parseInt(appSettings.getVehicleStatus()), currentPage-1, pageSize,userSession2.getBranchId(),userSession2.getBranchUserId(),"0");
            new FetchBusDataTask(soapAction, this).execute(soapAction, Request);
        } else {
            String soapAction = "Get_VehicleLastLocation_ByID";
            String Request = requestBuilder4.vehicleLastLocationById(companyId,busId);
            new FetchBusDataTask(soapAction, this).execute(soapAction, Request);
        }
    }

    /**
     * The requestName passed to the constructor decides which branch of onPostExecute handles the
     * reply. The activity is held through a WeakReference, so a finished task does nothing once
     * the activity has been collected.
     */
    private class FetchBusDataTask extends AsyncTask<String, Void, String> {

        private final String requestName;
        private final WeakReference<LiveBusTrackingListActivity> activityRef;

        FetchBusDataTask(String asyncCallerName, LiveBusTrackingListActivity activity) {
            this.requestName = asyncCallerName;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the SOAP action and strings[1] the request body, matching the order
            // used in every execute call.
            return activityRef.get().soapClient.sendSoapRequest(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String response) {
            LiveBusTrackingListActivity activity = activityRef.get();
            if (activity == null) return;


            // An empty or null reply is treated as a connection failure: the dialog and spinner
            // are stopped and the internet error screen is opened.
            if (TextUtils.isEmpty(response)) {
                try {
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                } catch (final Exception e) {
                    // Do Nothing.
                }
                activity.swipeRefresh.setRefreshing(false);
                activity.startActivity(new Intent(activity, InternetErrorActivity.class));

            } else {
                if (requestName.equals("IGPS_StatusWiseVehicleDetail")) {
                    try {
                        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                            activity.loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Clears the previous results before parsing; any exception here is only
                    // printed, and parsing still continues.
                    try {
                        activity.vehicles.clear();
                        activity.busItems.clear();

                        activity.originalBusItems = new ArrayList<>();
                        activity.backupBusItems = new ArrayList<>();
                        activity.busAdapter.notifyDataSetChanged();
                        activity.busItemAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // parseVehicleList replaces vehicles with a new list, so an unparseable reply
                    // ends in the "No Data Available" toast.
                    activity.parseVehicleList(response, "LastBusLocation");
                    activity.swipeRefresh.setRefreshing(false);
                    if (activity.vehicles != null && activity.vehicles.size() > 0) {
                        // A new adapter is created for every reply, bound to the freshly parsed
                        // list.
                        activity.busAdapter = new OnRoadBusAdapter(activity, activity.vehicles, activity.itemClickListener);
                        activity.busRecyclerView.setAdapter(activity.busAdapter);
                        activity.busAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(activity, "No Data Available", Toast.LENGTH_LONG).show();
                    }

                    // Bus numbers come from separate "BUSNo" elements in the same reply,
                    // independent of the LastBusLocation entries.
                    activity.parseBusNumbers(response, "BUSNo");
                    if (activity.busItems != null && activity.busItems.size() > 0) {
                        activity.backupBusItems.addAll(activity.busItems);
                        activity.busItemAdapter = new BusSuggestionAdapter(activity, activity.busItems);
                        activity.originalBusItems.addAll(activity.busItems);
                        // Example: 23 buses with a pageSize of 10 gives ceil(2.3) = 3 pages.
                        activity.pageCount=(int)Math.ceil((double) activity.busItems.size() / activity.pageSize );
                    }

                    // Page buttons appear only when there are more buses than fit on one page; 10
                    // buses with a pageSize of 10 show no paging row.
                    if (activity.busItems != null && activity.busItems.size() > activity.pageSize) {
                        try {
                            activity.pagingLayout.removeAllViews();
                        }catch (Exception e){
                        }
                        activity.pagingLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < activity.pageCount; i++) {

                            // The size and margins are raw pixels, not dp.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
                            params.setMargins(10, 2, 2, 2);
                            final Button button = new Button(activity);
                            // The view id is the zero-based page index, while the label is
                            // one-based.
                            button.setId(i);
                            button.setLayoutParams(params);
                            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            button.setGravity(Gravity.CENTER);
                            button.setBackgroundResource(R.drawable.ic_action_box);
                            button.setText(String.valueOf(i + 1));
                            button.setPadding(10, 10, 10, 10);
                            button.setTypeface(null, Typeface.BOLD);
                            // setOnClickListener keeps only the last listener set, so taps are
                            // handled by the anonymous listener set next.
                            button.setOnClickListener(activity);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The page number is read back from the button label. For
                                    // example, tapping "3" sets currentPage and selectedPage to 3
                                    // and requests zero-based page 2; when the buttons are
                                    // rebuilt, the one with i = 2 is drawn red.
                                    activity.currentPage = Integer.parseInt(button.getText().toString());
                                    activity.selectedPage = activity.currentPage;

                                    try {
                                        activity.loadingDialog = new ProgressDialog(activity);
                                        activity.loadingDialog.setMessage("Loading...");
                                        activity.loadingDialog.setCancelable(false);
                                        activity.loadingDialog.setIndeterminate(true);
                                        activity.loadingDialog.show();
                                    } catch (final Exception e) {
                                    }

                                    String soapAction = "IGPS_StatusWiseVehicleDetail";
                                    // appSettings is read from the enclosing activity instance
                                    // that created the task, not through the weak reference.
                                    String Request = activity.requestBuilder4.statusWiseVehicleDetail(activity.userSession2.getCompanyId(),Integer.parseInt(appSettings.getVehicleStatus()), activity.currentPage-1,activity. pageSize,activity.userSession2.getBranchId(),activity.userSession2.getBranchUserId(),"0");
                                    new FetchBusDataTask(soapAction, activity).execute(soapAction, Request);
                                }
                            });
                            activity.pagingLayout.addView(button);
                            // The button whose zero-based index equals selectedPage - 1 is
                            // highlighted, or the first button when nothing has been tapped yet.
                            if (activity.selectedPage - 1 == i || (activity.selectedPage == 0 && i == 0)) {
                                button.setTextColor(Color.RED);
                            } else {
                                button.setTextColor(Color.WHITE);
                            }

                        }
                    }
                } else if (requestName.equals("Get_VehicleLastLocation_ByID")) {
                    try {
                        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                            activity.loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.parseVehicleList(response, "LastBusLocation");
                    activity.swipeRefresh.setRefreshing(false);
                    if (activity.vehicles != null && activity.vehicles.size() > 0) {
                        // Single-bus replies use NearestBusAdapter2, and any page buttons left
                        // from an earlier list are removed.
                        activity.busListAdapter = new NearestBusAdapter2(activity, activity.vehicles);
                        try {
                            activity.pagingLayout.removeAllViews();
                        }catch (Exception e){
                        }
                        activity.busRecyclerView.setAdapter(activity.busListAdapter);
                    } else {
                        Toast.makeText(activity, "No Data Available", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Parses each element named tagName into a Layout. Every field is read in its own try, so a
     * missing or malformed child leaves only that field at the Layout default and the other fields
     * are still read. vehicles is replaced with a new list even when the document cannot be
     * parsed.
     */
    private void parseVehicleList(String xmlData, String tagName) {
        Document document = soapClient.parseXml(xmlData);
        NodeList nodes = (document != null) ? document.getElementsByTagName(tagName) : null;
        vehicles = new ArrayList<>();

        if (nodes != null && nodes.getLength() > 0) {
            // The index reaches getLength(); by the DOM contract, item() at that index returns
            // null, and the null check below skips it.
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                if (element != null) {
                    Layout vehicle = new Layout();
                    try {
                        // getElementsByTagName searches all descendants, and item(0) takes the
                        // first match; a missing child makes item(0) null, which the catch
                        // absorbs.
                        vehicle.setBusId(Integer.parseInt(element.getElementsByTagName("BM_BusID").item(0).getTextContent()));
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setBusNo(element.getElementsByTagName("BM_BusNo").item(0).getTextContent());
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setSpeed(Double.parseDouble(element.getElementsByTagName("Speed").item(0).getTextContent()));
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.skipActive(Integer.parseInt(element.getElementsByTagName("BM_ISactive").item(0).getTextContent()));
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setEntryTime(element.getElementsByTagName("LD_EntryTime").item(0).getTextContent());
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setScheduleDate(element.getElementsByTagName("BS_ScheduleDate").item(0).getTextContent());
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setRouteTime(element.getElementsByTagName("RT_RouteTime").item(0).getTextContent());
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setRouteName(element.getElementsByTagName("RT_RouteName").item(0).getTextContent());
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setDriverName(element.getElementsByTagName("DriverName").item(0).getTextContent());
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setDriverContact(element.getElementsByTagName("DriverContact").item(0).getTextContent());
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setLocation(element.getElementsByTagName("Location").item(0).getTextContent());
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setIgnitionStatus(Integer.parseInt(element.getElementsByTagName("IgnitionStatus").item(0).getTextContent()));
                    } catch (Exception e) {
                        // Do Nothing.
                    }

                    try {
                        vehicle.setVehicleStatus(Integer.parseInt(element.getElementsByTagName("VehicleStatus").item(0).getTextContent()));
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setLatitude(Double.parseDouble(element.getElementsByTagName("Latitude").item(0).getTextContent()));
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setLongitude(Double.parseDouble(element.getElementsByTagName("Longitude").item(0).getTextContent()));
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.skipTemperature(Double.parseDouble(element.getElementsByTagName("Temperature").item(0).getTextContent()));
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setRouteId(Integer.parseInt(element.getElementsByTagName("RM_RouteID").item(0).getTextContent()));
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setRouteTimeId(Integer.parseInt(element.getElementsByTagName("RT_RouteTimeID").item(0).getTextContent()));
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setLastIdleStatusTime(element.getElementsByTagName("LastIdleStatusTime").item(0).getTextContent());
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setOdometerReading(element.getElementsByTagName("OdoMeterReading").item(0).getTextContent());
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setMainBattery(Integer.parseInt(element.getElementsByTagName("LD_MainBattery").item(0).getTextContent()));
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    try {
                        vehicle.setAcStatus(Integer.parseInt(element.getElementsByTagName("LD_AC").item(0).getTextContent()));
                    } catch (Exception e) {
                        // Do Nothing.
                    }
                    // companyId and vehicleStatus are the values read from the extras in onCreate,
                    // not taken from the reply.
                    vehicle.setCompanyId(companyId);
                    vehicle.setListStatus(vehicleStatus);
                    vehicles.add(vehicle);
                }
            }
        }
    }

    /**
     * Fills busIds and busNumbers by index and busItems in order. An element whose BM_BusNo is
     * missing still adds a Badge with no number. A reply that is not XML leaves them as they were.
     */
    private void parseBusNumbers(String xmlData, String tagName) {
        Document document = soapClient.parseXml(xmlData);
        if (document == null) {
            return;
        }
        NodeList nodes = document.getElementsByTagName(tagName);
        // The arrays are sized to the element count and filled by element index, and busItems
        // starts empty on each call.
        busIds = new int[nodes.getLength()];
        busNumbers = new String[nodes.getLength()];
        busItems = new ArrayList<>();
        if (nodes.getLength() > 0) {
            // The same loop bound as in parseVehicleList; the extra index yields a null item that
            // is skipped.
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                if (element != null) {
                    Badge item = new Badge();
                    try {
                        busIds[i] = Integer.parseInt(element.getElementsByTagName("BM_BusID").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        // Bus numbers are upper-cased with the device's default locale before they
                        // are shown as suggestions.
                        busNumbers[i] = element.getElementsByTagName("BM_BusNo").item(0).getTextContent().toUpperCase(Locale.getDefault());
                        item.text = busNumbers[i];
                    } catch (Exception e) {
                    }
                    busItems.add(item);
                }
            }
        }
    }
}
