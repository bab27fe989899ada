/*
 * Shows vehicles of one company as a scrolling list, either one status page at a time or, when the
 * intent carries a bus id, the last location of that single bus. Each load runs a SOAP request on
 * a BusDataTask. Its result is parsed on the main thread: parseBusList fills busList for the
 * RecyclerView, and parseBusNumbers fills the parallel busIds and busNumbers arrays and the
 * suggestion lists behind the search field. viewMode is the shared switch between the two request
 * kinds, and pageNumber, selectedPage and pageCount drive the numbered page buttons that the task
 * rebuilds after every status-wise load.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.BusInfoAdapter;
import app.adapter.BusSuggestionAdapter;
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

public class TotalBusActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Builds the request bodies for both SOAP methods. The status-wise call takes company, status,
     * zero-based page index, page size, branch, branch user and bus type.
     */
    private final SoapRequestBuilder requests = new SoapRequestBuilder();
    /**
     * Used for two jobs: BusDataTask sends requests through it on the worker thread, and both
     * parse methods turn the reply text into a DOM document with it.
     */
    private final SoapClient xmlParser = new SoapClient();
    private final BaseActivity header = new BaseActivity();
    private AutoCompleteTextView searchField;
    /**
     * Replaced with a new list on every parseBusList call, so each adapter built from it holds
     * only the rows of that one response.
     */
    private List<Layout> busList;
    private RecyclerView recyclerView;
    private BusInfoAdapter busAdapter;
    private NearestBusAdapter2 lastLocationAdapter;
    private ProgressDialog progressDialog12;
    private String statusName = "";
    private LinearLayout searchLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Runs parallel to busNumbers, index for index, in the order of the BUSNo elements. A slot
     * whose id failed to parse keeps the int default 0, and the suggestion click skips such slots.
     */
    private int[] busIds;
    private String[] busNumbers;
    /**
     * 0 loads the paged status-wise list and 1 loads one bus by busId. A chosen suggestion
     * switches this to 1, and the refresh and close buttons set it back from the intent.
     */
    private int viewMode = 0;
    private AppPreferences session;
    /**
     * One-based page number. Every request sends pageNumber - 1, so page 1 is requested as index
     * 0.
     */
    private int pageNumber;
    private int pageSize;
    private int companyId;
    private int busId;
    private int vehicleStatus;
    /**
     * The same list object is handed to BusSuggestionAdapter, so filterBuses changes the
     * suggestions by mutating it in place. parseBusNumbers gives it a new list on every response.
     */
    private List<Badge> filteredBuses;
    private BusSuggestionAdapter searchAdapter;
    private String busTypeId;
    private LinearLayout pagingLayout;
    /**
     * 0 means no page button has been pressed since the last reset. Otherwise it holds the pressed
     * one-based page number, which decides which button is drawn red.
     */
    private int selectedPage = 0;
    private Bundle extras;
    private ImageButton closeButton;
    /**
     * Full copy of the bus numbers from the latest status-wise reply; filterBuses always rebuilds
     * filteredBuses from this list, never from itself.
     */
    private List<Badge> allBuses;
    /**
     * Number of page buttons, computed in BusDataTask from the count of BUSNo entries and
     * pageSize.
     */
    private int pageCount = 0;
    private List<Badge> shownBuses;

    /**
     * Rebuilds filteredBuses from allBuses for the typed text. Bus numbers are stored uppercased
     * by parseBusNumbers, so the text is uppercased too; a bus without a number matches nothing.
     * An empty constraint copies every bus back.
     */
    private void filterBuses(String constraint) {
        // filteredBuses is the list the suggestion adapter holds, so clearing and refilling it
        // here changes the suggestions without building a new adapter.
        filteredBuses.clear();
        if (constraint.length() == 0) {
            if (allBuses != null) {
                if (allBuses.size() > 0) {
                    filteredBuses.addAll(allBuses);
                }
            }
        } else {
            if (allBuses != null) {
                if (allBuses.size() > 0) {
                    for (Badge bus : allBuses) {
                        if (bus.text != null && bus.text.contains(constraint.toUpperCase(Locale.getDefault()))) {
                            filteredBuses.add(bus);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the same request as the last one for the current viewMode and page, but shows no
     * progress dialog. The swipe spinner is stopped in BusDataTask.onPostExecute instead.
     */
    private void loadBuses() {
        if (viewMode == 0) {
            new BusDataTask("IGPS_StatusWiseVehicleDetail", this).execute("IGPS_StatusWiseVehicleDetail", requests.statusWiseVehicleDetail(companyId, vehicleStatus, pageNumber - 1, pageSize, session.getBranchId(), session.getBranchUserId(), busTypeId));
        } else {
            new BusDataTask("Get_VehicleLastLocation_ByID", this).execute("Get_VehicleLastLocation_ByID", requests.vehicleLastLocationById(companyId, busId));
        }
    }

    /**
     * Turns every element named tagName into a Layout and appends it to a new busList. A reply
     * that fails to parse, or has no such elements, leaves busList empty rather than null.
     */
    private void parseBusList(String rawXml, String tagName) {
        Document xml = xmlParser.parseXml(rawXml);
        NodeList nodeList = null;
        if (xml != null)
            nodeList = xml.getElementsByTagName(tagName);
        Element element;
        Layout layout;
        busList = new ArrayList<>();
        if (nodeList != null && nodeList.getLength() > 0) {
            // NodeList.item returns null for an index at or past getLength, so the last pass of
            // this loop is skipped by the null check below.
            for (int i = 0; i <= nodeList.getLength(); i++) {
                element = (Element) nodeList.item(i);
                if (element != null) {
                    layout = new Layout();
                    // Each field has its own try, so a missing tag (item(0) is null) or a number
                    // that fails to parse leaves only that field at the Layout default, and the
                    // rest of the row still loads.
                    try {
                        layout.setBusId(Integer.parseInt(element.getElementsByTagName("BM_BusID").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setBusNo(element.getElementsByTagName("BM_BusNo").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setSpeed(Double.parseDouble(element.getElementsByTagName("Speed").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.skipActive(Integer.parseInt(element.getElementsByTagName("BM_ISactive").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }

                    try {
                        layout.setEntryTime(element.getElementsByTagName("LD_EntryTime").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setScheduleDate(element.getElementsByTagName("BS_ScheduleDate").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setRouteTime(element.getElementsByTagName("RT_RouteTime").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setRouteName(element.getElementsByTagName("RT_RouteName").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setDriverName(element.getElementsByTagName("DriverName").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setDriverContact(element.getElementsByTagName("DriverContact").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }

                    try {
                        layout.setLocation(element.getElementsByTagName("Location").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setIgnitionStatus(Integer.parseInt(element.getElementsByTagName("IgnitionStatus").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setVehicleStatus(Integer.parseInt(element.getElementsByTagName("VehicleStatus").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }

                    try {
                        layout.setLatitude(Double.parseDouble(element.getElementsByTagName("Latitude").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setLongitude(Double.parseDouble(element.getElementsByTagName("Longitude").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.skipTemperature(Double.parseDouble(element.getElementsByTagName("Temperature").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }

                    try {
                        layout.setRouteId(Integer.parseInt(element.getElementsByTagName("RM_RouteID").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setRouteTimeId(Integer.parseInt(element.getElementsByTagName("RT_RouteTimeID").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    // When LastIdleStatusTime is absent, this catch reads BM_BusID again. If
                    // BM_BusID is also absent or not a number, that exception is not caught here
                    // and leaves parseBusList, so busList keeps only the rows added before it.
                    try {
                        layout.setLastIdleStatusTime(element.getElementsByTagName("LastIdleStatusTime").item(0).getTextContent());
                    } catch (Exception e) {
                        layout.setBusId(Integer.parseInt(element.getElementsByTagName("BM_BusID").item(0).getTextContent()));
                    }
                    try {
                        layout.setBusNo(element.getElementsByTagName("BM_BusNo").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setSpeed(Double.parseDouble(element.getElementsByTagName("Speed").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.skipActive(Integer.parseInt(element.getElementsByTagName("BM_ISactive").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setEntryTime(element.getElementsByTagName("LD_EntryTime").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setScheduleDate(element.getElementsByTagName("BS_ScheduleDate").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setRouteTime(element.getElementsByTagName("RT_RouteTime").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setRouteName(element.getElementsByTagName("RT_RouteName").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setDriverName(element.getElementsByTagName("DriverName").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setDriverContact(element.getElementsByTagName("DriverContact").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }

                    try {
                        layout.setLocation(element.getElementsByTagName("Location").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setIgnitionStatus(Integer.parseInt(element.getElementsByTagName("IgnitionStatus").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setVehicleStatus(Integer.parseInt(element.getElementsByTagName("VehicleStatus").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }

                    try {
                        layout.setLatitude(Double.parseDouble(element.getElementsByTagName("Latitude").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setLongitude(Double.parseDouble(element.getElementsByTagName("Longitude").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.skipTemperature(Double.parseDouble(element.getElementsByTagName("Temperature").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }

                    try {
                        layout.setRouteId(Integer.parseInt(element.getElementsByTagName("RM_RouteID").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setRouteTimeId(Integer.parseInt(element.getElementsByTagName("RT_RouteTimeID").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setLastIdleStatusTime(element.getElementsByTagName("LastIdleStatusTime").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    // The odometer reading is kept as raw text, while battery and AC status must
                    // parse as integers.
                    try {
                        layout.setOdometerReading(element.getElementsByTagName("OdoMeterReading").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setMainBattery(Integer.parseInt(element.getElementsByTagName("LD_MainBattery").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    try {
                        layout.setAcStatus(Integer.parseInt(element.getElementsByTagName("LD_AC").item(0).getTextContent()));
                    } catch (Exception ignored) {
                    }
                    // Company id and list status come from the activity, not the reply, so every
                    // row carries the request's company and vehicleStatus. In single-bus mode
                    // vehicleStatus stays at its default 0 unless an earlier extra set it.
                    layout.setCompanyId(companyId);
                    layout.setListStatus(vehicleStatus);
                    busList.add(layout);
                }
            }
        }
    }

    /**
     * Reads the BUSNo elements of the same reply into busIds, busNumbers and a new filteredBuses.
     * Numbers are uppercased with the default locale, so filterBuses can match them against
     * uppercased input.
     */
    private void parseBusNumbers(String rawXml, String tagName) {
        Document xml = xmlParser.parseXml(rawXml);
        NodeList nodeList = null;
        if (xml != null)
            nodeList = xml.getElementsByTagName(tagName);
        Element element;
        Badge item;
        if (nodeList != null && nodeList.getLength() > 0) {
            // Only allocated when elements exist. On an empty reply busIds and busNumbers keep the
            // arrays from the previous response.
            busIds = new int[nodeList.getLength()];
            busNumbers = new String[nodeList.getLength()];
        }
        filteredBuses = new ArrayList<>();
        if (nodeList != null && nodeList.getLength() > 0) {
            for (int i = 0; i <= nodeList.getLength(); i++) {
                element = (Element) nodeList.item(i);
                if (element != null) {
                    item = new Badge();
                    try {
                        // A missing or non-numeric BM_BusID leaves busIds[i] at 0. The later
                        // busNumbers read still runs in its own try.
                        busIds[i] = Integer.parseInt(element.getElementsByTagName("BM_BusID").item(0)
                                .getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        busNumbers[i] = element.getElementsByTagName("BM_BusNo").item(0).getTextContent()
                                .toUpperCase(Locale.getDefault());
                        item.text = busNumbers[i];
                    } catch (Exception ignored) {
                    }
                    // The Badge is added even when its number failed to parse. Its text then stays
                    // null, and filterBuses never matches it.
                    filteredBuses.add(item);
                }
            }
        }
    }

    /**
     * Swipe-to-refresh callback. It waits one second, then reloads through loadBuses with whatever
     * viewMode and pageNumber are current at that moment.
     */
    @Override
    public void onRefresh() {
        try {
            // A no-argument Handler binds to the looper of the calling thread. This callback runs
            // on the UI thread, so loadBuses also starts there, as AsyncTask.execute requires.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBuses();
                }
            }, 1000L);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the intent to choose between the paged status list and a single bus, wires the header,
     * search and close buttons, then starts the first load. The extras must be read before the
     * title is set, because the title text comes from STATUSNAME.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the screen into contentWrapper, the container supplied by BaseActivity, rather
        // than calling setContentView.
        inflater.inflate(R.layout.activity_businfo, contentWrapper, true);
        // Replaces the process-wide default handler, so an uncaught exception on any thread is
        // passed to CrashHandler with this screen's label.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "TotalBus Activity"));
        header.backButton = findViewById(R.id.back_btn);
        searchField = findViewById(R.id.edt_search);
        searchLayout = findViewById(R.id.linearTotalBusSearch);
        pagingLayout = findViewById(R.id.linearPaging);
        closeButton = findViewById(R.id.imgClose);
        busList = new ArrayList<>();
        busList = new ArrayList<>();
        extras = getIntent().getExtras();
        session = new AppPreferences(this);
        pageSize = session.getPageSize();
        refreshLayout = findViewById(R.id.swipeRefreshTotalBusScreen);
        // The presence of a BM_BusID extra alone picks single-bus mode. Without extras, viewMode
        // stays 0 and companyId, vehicleStatus and busTypeId keep their defaults.
        if (extras != null) {
            if (getIntent().hasExtra("BM_BusID")) {
                companyId = extras.getInt("COMPANY_ID");
                busId = extras.getInt("BM_BusID");
                viewMode = 1;
                // Single-bus mode sets busTypeId to "0" and leaves statusName empty, so the header
                // title shows no text.
                busTypeId = "0";
            } else {
                viewMode = 0;
                companyId = extras.getInt("COMPANY_ID");
                statusName = extras.getString("STATUSNAME");
                vehicleStatus = extras.getInt("VEHICALSTATUS");
                busTypeId = extras.getString("BusTypeID");
            }
        }
        header.headerLogo = findViewById(R.id.header_logo);
        header.headerLogo.setVisibility(View.VISIBLE);
        header.headerLogo.setText(statusName);
        header.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        filteredBuses = new ArrayList<>();
        allBuses = new ArrayList<>();
        header.refreshButton = findViewById(R.id.btn_refresh);
        header.refreshButton.setVisibility(View.VISIBLE);
        header.refreshButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Restores the mode from the intent, since choosing a search suggestion may have
                // switched a status list into single-bus mode.
                if (getIntent().hasExtra("BM_BusID")) {
                    viewMode = 1;
                } else {
                    viewMode = 0;
                }
                // Shows the swipe spinner by hand. onPostExecute turns it off in both the success
                // and the empty-reply path.
                refreshLayout.setRefreshing(true);
                loadBuses();
            }
        });

        header.searchButton = findViewById(R.id.btn_search);
        header.searchButton.setVisibility(View.VISIBLE);
        header.searchButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                searchLayout.setVisibility(View.VISIBLE);
                searchField.requestFocus();
                // The watcher runs filterBuses on every edit, so the suggestion list always
                // reflects allBuses narrowed by the current text.
                searchField.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable editable) {
                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        filterBuses(searchField.getText().toString());
                    }
                });
                // Selecting a suggestion switches this screen to single-bus mode for the chosen
                // bus, without starting a new activity.
                searchField.setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The chosen bus is found by scanning for the first number that equals
                        // the field text, not by the clicked position. Entries with id 0, from a
                        // failed parse, are skipped.
                        if (busNumbers != null && busNumbers.length > 0) {
                            for (int j = 0; j < busNumbers.length; j++) {
                                if (searchField.getText().toString().equals(busNumbers[j]) && busIds[j] > 0) {
                                    searchField.setText("");
                                    // Setting viewMode to 1 here means a later swipe refresh
                                    // reloads this one bus, because loadBuses checks viewMode and
                                    // uses busId.
                                    viewMode = 1;
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                                    // busId is stored as well as sent, so loadBuses can repeat the
                                    // request on a swipe refresh.
                                    busId = busIds[j];
                                    try {
                                        progressDialog12 = new ProgressDialog(TotalBusActivity.this);
                                        progressDialog12.setMessage("Loading...");
                                        progressDialog12.setCancelable(false);
                                        progressDialog12.setIndeterminate(true);
                                        progressDialog12.show();
                                    } catch (Exception ignored) {
                                    }
                                    new BusDataTask("Get_VehicleLastLocation_ByID", TotalBusActivity.this)
                                            .execute("Get_VehicleLastLocation_ByID",
                                                    requests.vehicleLastLocationById(companyId, busIds[j]));
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        });
        recyclerView = findViewById(R.id.rv_busdata);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // In single-bus mode from the intent, the refresh, search and title views are hidden,
        // which leaves swipe as the only way to reload.
        if (viewMode == 1) {
            header.refreshButton.setVisibility(View.GONE);
            header.searchButton.setVisibility(View.GONE);
            header.headerLogo.setVisibility(View.GONE);
        }
        // Closing the search bar reloads the screen as the intent defined it. A status list
        // restarts at page 1 with selectedPage 0, so the first page button is drawn red again.
        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                searchLayout.setVisibility(View.GONE);
                if (getIntent().hasExtra("BM_BusID")) {
                    viewMode = 1;
                } else {
                    viewMode = 0;
                }
                if (viewMode == 0) {
                    try {
                        progressDialog12 = new ProgressDialog(TotalBusActivity.this);
                        progressDialog12.setMessage("Loading...");
                        progressDialog12.setCancelable(false);
                        progressDialog12.setIndeterminate(true);
                        progressDialog12.show();
                    } catch (Exception ignored) {
                    }
                    // Both values are reset before the request, which then asks for page index 0.
                    pageNumber = 1;
                    selectedPage = 0;
                    new BusDataTask("IGPS_StatusWiseVehicleDetail", TotalBusActivity.this).execute("IGPS_StatusWiseVehicleDetail",
                            requests.statusWiseVehicleDetail(companyId, vehicleStatus, pageNumber - 1, pageSize, session
                                    .getBranchId(), session.getBranchUserId(), busTypeId));
                } else {
                    try {
                        progressDialog12 = new ProgressDialog(TotalBusActivity.this);
                        progressDialog12.setMessage("Loading...");
                        progressDialog12.setCancelable(false);
                        progressDialog12.setIndeterminate(true);
                        progressDialog12.show();
                    } catch (Exception ignored) {
                    }
                    new BusDataTask("Get_VehicleLastLocation_ByID", TotalBusActivity.this)
                            .execute("Get_VehicleLastLocation_ByID",
                                    requests.vehicleLastLocationById(companyId, busId));
                }
            }
        });

        // The first load follows the same two branches as the close button. The dialog shown here
        // is dismissed in onPostExecute.
        if (viewMode == 0) {
            try {
                progressDialog12 = new ProgressDialog(TotalBusActivity.this);
                progressDialog12.setMessage("Loading...");
                progressDialog12.setCancelable(false);
                progressDialog12.setIndeterminate(true);
                progressDialog12.show();
            } catch (Exception ignored) {
            }
            selectedPage = 0;
            pageNumber = 1;
            new BusDataTask("IGPS_StatusWiseVehicleDetail", this).execute("IGPS_StatusWiseVehicleDetail", requests.statusWiseVehicleDetail(companyId, vehicleStatus, pageNumber - 1, pageSize, session.getBranchId(), session.getBranchUserId(), busTypeId));
        } else {
            try {
                progressDialog12 = new ProgressDialog(TotalBusActivity.this);
                progressDialog12.setMessage("Loading...");
                progressDialog12.setCancelable(false);
                progressDialog12.setIndeterminate(true);
                progressDialog12.show();
            } catch (Exception ignored) {
            }
            new BusDataTask("Get_VehicleLastLocation_ByID", this).execute("Get_VehicleLastLocation_ByID", requests.vehicleLastLocationById(companyId, busId));
        }
        // The colour list sets the order the swipe spinner cycles through.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.onroad_color),
                getResources().getColor(R.color.onhalt_color), getResources().getColor(R.color.inactive_color),
                getResources().getColor(R.color.idle_color), getResources().getColor(R.color.noschedule_color));
    }

    /**
     * Performs one SOAP call off the main thread and then updates the activity from the reply on
     * the main thread. requestName picks the parsing branch and must be one of the two method
     * names used above. Any other name with a non-empty reply does nothing.
     */
    private static class BusDataTask extends AsyncTask<String, Void, String> {
        private final String requestName;
        /**
         * A weak reference lets the activity be collected while the request runs. Both callbacks
         * then return early instead of touching a dead screen.
         */
        private final WeakReference<TotalBusActivity> activityRef;

        private BusDataTask(String requestName, TotalBusActivity activity) {
            this.requestName = requestName;
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * strings[0] is the method name and strings[1] is the request body. A collected activity
         * sends nothing.
         */
        protected String doInBackground(String... strings) {
            TotalBusActivity activity = activityRef.get();
            if (activity == null) return "";
            return activity.xmlParser.sendSoapRequest(strings[0], strings[1]);
        }

        /**
         * An empty or null result, including the "" returned when the activity was collected
         * before sending, is treated as a failed request and opens InternetErrorActivity.
         */
        protected void onPostExecute(String result) {
            TotalBusActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (!TextUtils.isEmpty(result)) {
                if (requestName.equals("IGPS_StatusWiseVehicleDetail")) {
                    try {
                        if (activity.progressDialog12 != null && activity.progressDialog12
                                .isShowing()) {
                            activity.progressDialog12.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                    // On the first load busAdapter and searchAdapter are still null, so a notify
                    // call throws and this catch lets the method continue. The lists are emptied
                    // either way, because clear and the two new lists come first.
                    try {
                        activity.busList.clear();
                        activity.filteredBuses.clear();
                        activity.shownBuses = new ArrayList<>();
                        activity.allBuses = new ArrayList<>();
                        activity.busAdapter.notifyDataSetChanged();
                        activity.searchAdapter.notifyDataSetChanged();
                    } catch (Exception ignored) {
                    }
                    // The reply is parsed twice: once for the LastBusLocation rows shown in the
                    // list and once below for the BUSNo entries behind search and paging.
                    activity.parseBusList(result, "LastBusLocation");
                    activity.refreshLayout.setRefreshing(false);
                    if (activity.busList != null && activity.busList.size() > 0) {
                        // A new adapter is built on every load, because parseBusList replaced
                        // busList with a new list object.
                        activity.busAdapter = new BusInfoAdapter(activity, activity.busList);
                        activity.recyclerView.setAdapter(activity.busAdapter);
                        activity.busAdapter.notifyDataSetChanged();
                    } else
                        Toast.makeText(activity, "No Data Available", Toast.LENGTH_LONG).show();
                    // parseBusNumbers replaces filteredBuses, so the lines below read the new
                    // list, not the one cleared above.
                    activity
                            .parseBusNumbers(result, "BUSNo");
                    if (activity.filteredBuses != null && activity.filteredBuses.size() > 0) {
                        // allBuses and the adapter's list start with the same items, but as
                        // different lists, so filtering can later shrink filteredBuses while
                        // allBuses stays whole.
                        activity.allBuses.addAll(activity.filteredBuses);
                        activity.searchAdapter = new BusSuggestionAdapter(activity,
                                activity.filteredBuses);
                        activity.searchField.setAdapter(activity.searchAdapter);
                        activity.shownBuses.addAll(activity.filteredBuses);
                        // Rounds up so a partly filled page still gets a button. For example, 23
                        // numbers with pageSize 10 gives 23 / 10.0 = 2.3, so pageCount is 3.
                        activity.pageCount = (int) Math.ceil((double) activity.filteredBuses
                                .size() / (double) activity.pageSize);
                    }
                    // The buttons are drawn only when there are more numbers than one page holds.
                    // With exactly pageSize numbers or fewer, the old buttons are left as they
                    // were.
                    if (activity.filteredBuses != null && activity.filteredBuses.size() > activity
                            .pageSize) {
                        LinearLayout.LayoutParams params;
                        try {
                            activity.pagingLayout.removeAllViews();
                        } catch (Exception ignored) {
                        }
                        activity.pagingLayout.setVisibility(View.VISIBLE);
                        // One numbered button per page; the current page is shown in red
                        for (int i = 0; i < activity.pageCount; i++) {
                            // LayoutParams take pixels, so each button is 100 by 100 pixels
                            // whatever the screen density.
                            params = new LinearLayout.LayoutParams(100, 100);
                            params.setMargins(10, 2, 2, 2);
                            final Button button = new Button(activity);
                            // The view id is the zero-based page index. The label set below is the
                            // one-based page number.
                            button.setId(i);
                            button.setLayoutParams(params);
                            final int buttonId = i;
                            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            button.setGravity(Gravity.CENTER);
                            button.setBackgroundResource(R.drawable.ic_action_box);
                            button.setText(String.valueOf(i + 1));
                            button.setPadding(10, 10, 10, 10);
                            button.setTypeface(null, Typeface.BOLD);
                            button.setOnClickListener(activity);
                            button.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The page is read back from the button label, so button "3"
                                    // sets pageNumber 3 and selectedPage 3 and requests page index
                                    // 2.
                                    activity.pageNumber = Integer.parseInt(button.getText()
                                            .toString());
                                    activity.selectedPage = activity.pageNumber;
                                    try {
                                        activity.progressDialog12 = new ProgressDialog(activity);
                                        activity.progressDialog12.setMessage("Loading...");
                                        activity.progressDialog12.setCancelable(false);
                                        activity.progressDialog12.setIndeterminate(true);
                                        activity.progressDialog12.show();
                                    } catch (Exception ignored) {
                                    }
                                    // This request runs through this same branch again, so the
                                    // whole button row is rebuilt with the new page highlighted.
                                    new BusDataTask("IGPS_StatusWiseVehicleDetail", activity)
                                            .execute("IGPS_StatusWiseVehicleDetail",
                                                    activity.requests.statusWiseVehicleDetail(activity
                                                                    .companyId, activity.vehicleStatus,
                                                            activity.pageNumber - 1, activity.pageSize,
                                                            activity.session.getBranchId(), activity
                                                                    .session.getBranchUserId(),
                                                            activity.busTypeId));
                                }
                            });

                            activity.pagingLayout.addView(button);
                            // A button turns red when its zero-based id equals selectedPage - 1,
                            // or when it is the first button and no page has been chosen. After
                            // pressing "3", id 2 is red.
                            if (activity.selectedPage - 1 == buttonId || (activity.selectedPage == 0 && buttonId == 0)) {
                                button.setTextColor(Color.RED);
                            } else {
                                button.setTextColor(Color.WHITE);
                            }
                        }
                    }
                } else if (requestName.equals("Get_VehicleLastLocation_ByID")) {
                    // The single-bus branch does not touch filteredBuses or allBuses, so
                    // suggestions from the last status list stay in the search field.
                    try {
                        if (activity.progressDialog12 != null && activity.progressDialog12.isShowing()) {
                            activity.progressDialog12.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                    activity.parseBusList(result, "LastBusLocation");
                    activity.refreshLayout.setRefreshing(false);
                    if (activity.busList != null && activity.busList.size() > 0) {
                        // A different adapter type is used for the single-bus view, and the page
                        // buttons are removed because this reply is not paged.
                        activity.lastLocationAdapter = new NearestBusAdapter2(activity, activity.busList);
                        try {
                            activity.pagingLayout.removeAllViews();
                        } catch (Exception ignored) {
                        }
                        activity.recyclerView.setAdapter(activity.lastLocationAdapter);
                    } else
                        Toast.makeText(activity, "No Data Available", Toast.LENGTH_LONG).show();
                }
            } else {
                // Dismisses the dialog and stops the spinner before leaving, so neither stays up
                // behind the error screen.
                try {
                    if (activity.progressDialog12 != null && activity.progressDialog12.isShowing()) {
                        activity.progressDialog12.dismiss();
                    }
                } catch (Exception ignored) {
                }
                activity.refreshLayout.setRefreshing(false);
                // This activity stays on the back stack under the error screen.
                Intent intent = new Intent(activity, InternetErrorActivity.class);
                activity.startActivity(intent);
            }
        }
    }
}
