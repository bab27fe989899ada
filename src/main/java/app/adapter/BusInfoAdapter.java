/*
 * Shows a list of buses as RecyclerView rows, fetches live details for a bus over SOAP, and
 * launches the related screens and actions from each row. onBindViewHolder colours the bus number
 * by status, sets the AC, battery, engine and location icons, and wires every click listener for
 * the row. A tap on the bus number or the reload icon starts a ServiceCallTask, which sends the
 * request on a background thread. Its onPostExecute parses the XML into the row's Layout through
 * fillBusInfo and then rebinds every row. The rows share adapter fields: the expanded-position
 * list, the detailShown flag, the lastClickTime debounce and one progressDialog reference. For a
 * status-3 bus, a GPS-off report follows the same task path, and its parsed result is shown in an
 * alert.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.igps.R;
import com.galnofen.igps.activity.CheckNearestBusActivity;
import com.galnofen.igps.activity.InternetErrorActivity;
import com.galnofen.igps.activity.MapLocationActivity;
import com.galnofen.igps.activity.PickupActivity;
import com.galnofen.igps.activity.TrackAndTripActivity;

import app.model.Layout;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BusInfoAdapter extends RecyclerView.Adapter<BusInfoAdapter.BusInfoViewHolder> {

    /**
     * Builds the request bodies passed to soapClient; soapClient both sends requests and parses
     * responses into DOM documents.
     */
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final SoapClient soapClient = new SoapClient();
    /**
     * Expanded rows are stored as strings from String.valueOf(position). Because of this,
     * remove(String) removes the matching value. With a List<Integer>, remove(int) would remove by
     * index instead. Entries are keyed by adapter position, not by bus, so they follow the slot in
     * the list.
     */
    private final List<String> expandedPositions;
    private final ArrayList<Layout> allBuses;
    private final Context context;
    /**
     * Each call to fillBusInfo overwrites these fields from the element it parsed last. They
     * therefore hold the most recently fetched bus, whichever row that was, and every row reads
     * them on the next bind. A field whose tag is missing keeps the value from an earlier fetch.
     */
    private String driverName;
    private String driverContact;
    private String location;
    private String entryTime;
    private String routeName;
    private double speed;
    private String odometerReading;
    private String routeTime;
    private String scheduleDate;
    /**
     * Written only by parseGpsOffResult. onPostExecute resets it to "" before each parse, so a
     * response without the result tag reads as failure.
     */
    private String gpsOffResponse;
    /**
     * Starts at 0 and is set to 1 in onPostExecute once a location response has left busNo
     * non-null. Nothing in this class sets it back to 0.
     */
    private int detailShown = 0;
    private int busId;
    private int ignitionStatus;
    private int mainBattery;
    private int vehicleStatus;
    private int busActive;
    private int routeId;
    private int routeTimeId;
    private String lastIdleStatusTime;
    private int companyId;
    private double latitude;
    private double longitude;
    private double temperature;
    private String busNo;
    /**
     * Holds the most recently built call dialog, so each number's click handler can cancel it
     * before opening the dialer.
     */
    private Dialog contactDialog;
    /**
     * Shared by the reload and GPS-off buttons in every row. A tap on either is ignored if it
     * comes within 1000 ms of the last accepted tap. For example, reload accepted at 5000 ms and
     * GPS-off tapped at 5600 ms gives 600 < 1000, so the GPS-off tap is dropped. The bus-number
     * tap does not consult it.
     */
    private long lastClickTime = 0;
    /**
     * There is one reference for all rows. Each new request replaces it, and onPostExecute
     * dismisses whichever dialog it points to at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Starting at -1 means the row at position 0 passes the position > lastAnimatedPosition test
     * on its first bind.
     */
    private int lastAnimatedPosition = -1;
    private List<Layout> busList;
    private AppPreferences sessionPrefs;

    /**
     * busList is kept by reference, so getItemCount and onBindViewHolder see later changes to the
     * caller's list once it notifies. allBuses is a separate copy of the contents as they were at
     * construction.
     */
    public BusInfoAdapter(Context context, List<Layout> busList) {
        this.allBuses = new ArrayList<>();
        this.context = context;
        this.busList = busList;
        this.allBuses.addAll(busList);
        this.expandedPositions = new ArrayList<>();
        this.sessionPrefs = new AppPreferences(context);
    }

    /**
     * Only rows beyond the highest position animated so far get the effect, so scrolling back up
     * does not replay it. For rows 0, 1 and 2 shown in turn, each scales in; rebinding row 1 later
     * does nothing. Pivot type 1 with 0.5 scales from the view's centre. nextInt(501) gives each
     * row a random duration from 0 to 500 ms inclusive.
     */
    private void animateItem(View view, int position) {
        if (position > this.lastAnimatedPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 1, 0.5f, 1, 0.5f);
            anim.setDuration(new Random().nextInt(501));
            view.startAnimation(anim);
            this.lastAnimatedPosition = position;
        }
    }

    /**
     * Parses the response and copies each child tag of every element named xmlTagName into both
     * busInfo and the matching adapter field. Each tag has its own try block, so one failure skips
     * only that value. A missing tag makes item(0) null and throws, and a non-numeric value throws
     * NumberFormatException. The old value then survives in busInfo and in the field. If several
     * elements match, later ones overwrite earlier ones. A null document or no matches leaves
     * everything untouched.
     */
    private void fillBusInfo(String xml, String xmlTagName, Layout busInfo) {
        Document doc = this.soapClient.parseXml(xml);
        NodeList busNodeList = null;
        if (doc != null) {
            busNodeList = doc.getElementsByTagName(xmlTagName);
        }
        if (busNodeList != null) {
            if (busNodeList.getLength() > 0) {
                for (int i = 0; i < busNodeList.getLength(); i++) {
                    Element el = (Element) busNodeList.item(i);
                    if (el != null) {
                        try {
                            // Integer.parseInt accepts only whole numbers, so text like "12.5"
                            // fails here and leaves the previous bus id in place.
                            this.busId = Integer.parseInt(el.getElementsByTagName("BM_BusID").item(0).getTextContent());
                            busInfo.setBusId(this.busId);
                        } catch (Exception e) {
                        }

                        try {
                            this.busNo = el.getElementsByTagName("BM_BusNo").item(0).getTextContent();
                            busInfo.setBusNo(this.busNo);
                        } catch (Exception e2) {
                        }

                        try {
                            // Double.parseDouble accepts both "40" and "40.5", so speed, latitude,
                            // longitude and temperature take decimal text that the integer fields
                            // would reject.
                            this.speed = Double.parseDouble(el.getElementsByTagName("Speed").item(0).getTextContent());
                            busInfo.setSpeed(this.speed);
                        } catch (Exception e3) {
                        }

                        try {
                            this.busActive = Integer.parseInt(el.getElementsByTagName("BM_ISactive").item(0).getTextContent());
                            busInfo.skipActive(this.busActive);
                        } catch (Exception e4) {
                        }

                        try {
                            this.entryTime = el.getElementsByTagName("LD_EntryTime").item(0).getTextContent();
                            busInfo.setEntryTime(this.entryTime);
                        } catch (Exception e5) {
                        }

                        try {
                            this.scheduleDate = el.getElementsByTagName("BS_ScheduleDate").item(0).getTextContent();
                            busInfo.setScheduleDate(this.scheduleDate);
                        } catch (Exception e6) {
                        }

                        try {
                            this.routeTime = el.getElementsByTagName("RT_RouteTime").item(0).getTextContent();
                            busInfo.setRouteTime(this.routeTime);
                        } catch (Exception e7) {
                        }

                        try {
                            this.routeName = el.getElementsByTagName("RT_RouteName").item(0).getTextContent();
                            busInfo.setRouteName(this.routeName);
                        } catch (Exception e8) {
                        }

                        try {
                            this.driverName = el.getElementsByTagName("DriverName").item(0).getTextContent();
                            busInfo.setDriverName(this.driverName);
                        } catch (Exception e9) {
                        }

                        try {
                            this.driverContact = el.getElementsByTagName("DriverContact").item(0).getTextContent();
                            busInfo.setDriverContact(this.driverContact);
                        } catch (Exception e10) {
                        }

                        try {
                            this.location = el.getElementsByTagName("Location").item(0).getTextContent();
                            busInfo.setLocation(this.location);
                        } catch (Exception e11) {
                        }

                        try {
                            this.ignitionStatus = Integer.parseInt(el.getElementsByTagName("IgnitionStatus").item(0).getTextContent());
                            busInfo.setIgnitionStatus(this.ignitionStatus);
                        } catch (Exception e12) {
                        }

                        try {
                            this.vehicleStatus = Integer.parseInt(el.getElementsByTagName("VehicleStatus").item(0).getTextContent());
                            busInfo.setVehicleStatus(this.vehicleStatus);
                        } catch (Exception e13) {
                        }

                        try {
                            this.latitude = Double.parseDouble(el.getElementsByTagName("Latitude").item(0).getTextContent());
                            busInfo.setLatitude(this.latitude);
                        } catch (Exception e14) {
                        }

                        try {
                            this.longitude = Double.parseDouble(el.getElementsByTagName("Longitude").item(0).getTextContent());
                            busInfo.setLongitude(this.longitude);
                        } catch (Exception e15) {
                        }

                        try {
                            this.temperature = Double.parseDouble(el.getElementsByTagName("Temperature").item(0).getTextContent());
                            busInfo.skipTemperature(this.temperature);
                        } catch (Exception e16) {
                        }

                        try {
                            this.routeId = Integer.parseInt(el.getElementsByTagName("RM_RouteID").item(0).getTextContent());
                            busInfo.setRouteId(this.routeId);
                        } catch (Exception e17) {
                        }

                        try {
                            this.routeTimeId = Integer.parseInt(el.getElementsByTagName("RT_RouteTimeID").item(0).getTextContent());
                            busInfo.setRouteTimeId(this.routeTimeId);
                        } catch (Exception e6) {
                        }

                        try {
                            this.lastIdleStatusTime = el.getElementsByTagName("LastIdleStatusTime").item(0).getTextContent();
                            busInfo.setLastIdleStatusTime(this.lastIdleStatusTime);
                        } catch (Exception e18) {
                        }

                        try {
                            this.odometerReading = el.getElementsByTagName("OdoMeterReading").item(0).getTextContent();
                            busInfo.setOdometerReading(this.odometerReading);
                        } catch (Exception e19) {
                        }

                        try {
                            this.mainBattery = Integer.parseInt(el.getElementsByTagName("LD_MainBattery").item(0).getTextContent());
                            busInfo.setMainBattery(this.mainBattery);
                        } catch (Exception e29) {
                        }

                        // The AC flag goes only into busInfo; unlike the other values, it has no
                        // adapter field.
                        try {
                            busInfo.setAcStatus(Integer.parseInt(el.getElementsByTagName("LD_AC").item(0).getTextContent()));
                        } catch (Exception e30) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the text of IGPS_GPSOffReportingResult from every element named xmlTagName into
     * gpsOffResponse, the last match winning. If the document, the element or the result tag is
     * missing, the field keeps whatever it held, which is why the caller clears it first.
     */
    private void parseGpsOffResult(String xml, String xmlTagName) {
        Document doc = this.soapClient.parseXml(xml);
        NodeList nodeList = null;
        if (doc != null) {
            nodeList = doc.getElementsByTagName(xmlTagName);
            if (nodeList != null) {
                if (nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element el = (Element) nodeList.item(i);
                        if (el != null) {
                            try {
                                this.gpsOffResponse = el.getElementsByTagName("IGPS_GPSOffReportingResult").item(0).getTextContent();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public BusInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself. The
        // parent is still passed so the row's layout parameters resolve against it.
        return new BusInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_businfo, parent, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(final BusInfoViewHolder mViewHolder, final int position) {
        // objBusInfo and mViewHolder are captured by every listener below. Listeners are replaced
        // on each bind, so a recycled view always acts on the bus it currently shows.
        final Layout objBusInfo = this.busList.get(position);
        // Views are recycled, so the detail panel's visibility must be set on every bind.
        // Otherwise a row could keep the expanded state of the bus it showed before.
        mViewHolder.locationDetailLayout.setVisibility(View.GONE);
        if (this.expandedPositions.contains(String.valueOf(position))) {
            mViewHolder.locationDetailLayout.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.locationDetailLayout.setVisibility(View.GONE);
        }
        mViewHolder.locationDetailLayout.setTag(position);

        mViewHolder.busNoText.setText(Html.fromHtml("<u>" + objBusInfo.getBusNo() + "</u>"));
        this.companyId = objBusInfo.getCompanyId();
        // Status colouring applies only when getListStatus() is -1. The vehicle status, which holds
        // VehicleStatus, maps 1, 2, 3 and 0 to the on-road, on-halt, inactive and idle colours.
        // Any other value leaves the colour from the previous bind.
        if (objBusInfo.getListStatus() == -1) {
            if (objBusInfo.getVehicleStatus() == 1) {
                mViewHolder.busNoText.setTextColor(this.context.getResources().getColor(R.color.onroad_color));
            } else if (objBusInfo.getVehicleStatus() == 2) {
                mViewHolder.busNoText.setTextColor(this.context.getResources().getColor(R.color.onhalt_color));
            } else if (objBusInfo.getVehicleStatus() == 3) {
                mViewHolder.busNoText.setTextColor(this.context.getResources().getColor(R.color.inactive_color));
            } else if (objBusInfo.getVehicleStatus() == 0) {
                mViewHolder.busNoText.setTextColor(this.context.getResources().getColor(R.color.idle_color));
            }
        }
        // The detail texts appear only after at least one location fetch has succeeded.
        if (this.detailShown == 1) {
            // An empty or missing route name clears the label rather than showing "Route:" with
            // nothing after it.
            if (objBusInfo.getRouteName() == null || objBusInfo.getRouteName().length() <= 0) {
                mViewHolder.routeNameText.setText("");
            } else {
                mViewHolder.routeNameText.setText("Route:\t" + objBusInfo.getRouteName());
            }

            // The graph button, which opens PickupActivity, is offered only when the bus has a
            // schedule date.
            if (objBusInfo.getScheduleDate() == null || objBusInfo.getScheduleDate().equals("") || objBusInfo.getScheduleDate().length() <= 0) {
                mViewHolder.graphButton.setVisibility(View.GONE);
            } else {
                mViewHolder.graphButton.setVisibility(View.VISIBLE);
            }

            if (this.entryTime == null || this.entryTime.length() <= 0 || this.entryTime.equals("")) {
                mViewHolder.entryTimeText.setText("Last Receive:\t -");
            } else {
                mViewHolder.entryTimeText.setVisibility(View.VISIBLE);
                mViewHolder.entryTimeText.setText("Last Receive:\t" + objBusInfo.getEntryTime());
            }

            if (String.valueOf(this.speed) == null || String.valueOf(this.speed).length() <= 0) {
                mViewHolder.speedText.setText("Speed: \t-");
            } else {
                mViewHolder.speedText.setText("Speed:\t" + objBusInfo.getSpeed());
            }

            if (this.odometerReading == null || this.odometerReading.length() <= 0) {
                mViewHolder.odometerText.setText("Odometer: \t-");
            } else {
                mViewHolder.odometerText.setText("Odometer: \t" + objBusInfo.getOdometerReading());
            }

            if (objBusInfo.getDriverName() == null || objBusInfo.getDriverName().length() <= 0) {
                mViewHolder.driverNameText.setText("DriverName:\t -");
            } else {

                if (this.driverName != null && this.driverName.length() > 0) {
                    // equalsIgnoreCase means "NOT ASSIGN", "Not Assign" and similar all take the
                    // red style. The span runs from 0 to word.length(), so the label and the value
                    // are both red.
                    if (objBusInfo.getDriverName().equalsIgnoreCase("NOT ASSIGN")) {
                        Spannable word = new SpannableString("Driver Name:\t" + objBusInfo.getDriverName());
                        word.setSpan(new ForegroundColorSpan(Color.RED), 0, word.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mViewHolder.driverNameText.setText(word);
                    } else {
                        mViewHolder.driverNameText.setText("Driver Name:\t" + objBusInfo.getDriverName());
                    }
                }
            }

            if (objBusInfo.getDriverContact() == null || objBusInfo.getDriverContact().length() <= 0) {
                mViewHolder.driverContactText.setText("Driver Contact:\t -");
            } else {
                mViewHolder.driverContactText.setText("Driver Contact:\t" + objBusInfo.getDriverContact());
            }
            // Only null gives the dash. An empty string shows the label followed by nothing.
            if (objBusInfo.getLastIdleStatusTime() == null) {
                mViewHolder.lastIdleStatusText.setText("Last Idle Status Time:\t -");
            } else {
                mViewHolder.lastIdleStatusText.setText("Last Idle Status Time:\t" + objBusInfo.getLastIdleStatusTime());
            }
        }
        // A zero value means off and any other value means on. The same rule applies to battery
        // (mainBattery) and engine (ignitionStatus) below.
        if(objBusInfo.getAcStatus()==0){
            mViewHolder.acIcon.setImageResource(R.drawable.ic_disac);
            // TooltipCompat is called only on API 26 and above, so older devices get the icon
            // change without a tooltip. The same guard repeats for every icon below.
            if (Build.VERSION.SDK_INT >= 26) {
                TooltipCompat.setTooltipText(mViewHolder.acIcon, this.context.getString(R.string.acoffdetail));
            }
        }else{
            mViewHolder.acIcon.setImageResource(R.drawable.ic_ac);
            if (Build.VERSION.SDK_INT >= 26) {
                TooltipCompat.setTooltipText(mViewHolder.acIcon, this.context.getString(R.string.acondetail));
            }
        }
        if (objBusInfo.getMainBattery() == 0) {
            mViewHolder.batteryIcon.setImageResource(R.drawable.ic_action_nobattory);
            if (Build.VERSION.SDK_INT >= 26) {
                TooltipCompat.setTooltipText(mViewHolder.batteryIcon, this.context.getString(R.string.batteryoffdetail));
            }
        } else {
            mViewHolder.batteryIcon.setImageResource(R.drawable.ic_action_battory);
            if (Build.VERSION.SDK_INT >= 26) {
                TooltipCompat.setTooltipText(mViewHolder.batteryIcon, this.context.getString(R.string.batteryondetail));
            }
        }

        if (objBusInfo.getIgnitionStatus() == 0) {
            mViewHolder.engineIcon.setImageResource(R.drawable.icon_diseng);
            if (Build.VERSION.SDK_INT >= 26) {
                TooltipCompat.setTooltipText(mViewHolder.engineIcon, this.context.getString(R.string.engineoffndetail));
            }
        } else {
            mViewHolder.engineIcon.setImageResource(R.drawable.icon_eng);
            if (Build.VERSION.SDK_INT >= 26) {
                TooltipCompat.setTooltipText(mViewHolder.engineIcon, this.context.getString(R.string.engineondetail));
            }
        }

        // A missing location shows "Unknown" and the GPS-off icon. Any non-empty text shows the
        // GPS icon, even though latitude and longitude are not checked here.
        if (objBusInfo.getLocation() == null || objBusInfo.getLocation().length() <= 0) {
            mViewHolder.locationText.setText("Unknown");
            mViewHolder.locationIcon.setImageResource(R.drawable.icon_disgps);
            if (Build.VERSION.SDK_INT >= 26) {
                TooltipCompat.setTooltipText(mViewHolder.locationIcon, this.context.getString(R.string.locationoffdetail));
            }
        } else {
            mViewHolder.locationIcon.setImageResource(R.drawable.icon_gps);
            mViewHolder.locationText.setText("Location:\t" + objBusInfo.getLocation());
            if (Build.VERSION.SDK_INT >= 26) {
                TooltipCompat.setTooltipText(mViewHolder.locationIcon, this.context.getString(R.string.locationondetail));
            }
        }

        // Builds a call dialog with three number slots. How the stored contact text is split
        // decides whether the dialog appears or the dialer opens directly.
        mViewHolder.driverContactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String strdriverContactNo = objBusInfo.getDriverContact();
                if (!TextUtils.isEmpty(strdriverContactNo)) {
                    BusInfoAdapter.this.contactDialog = new Dialog(BusInfoAdapter.this.context);
                    BusInfoAdapter.this.contactDialog.setTitle("Call");
                    BusInfoAdapter.this.contactDialog.setContentView(R.layout.calldialog);
                    final TextView contactNo1Textview = (TextView) BusInfoAdapter.this.contactDialog.findViewById(R.id.txtContactNo1);
                    final TextView contactNo2Textview = (TextView) BusInfoAdapter.this.contactDialog.findViewById(R.id.txtContactNo2);
                    final TextView contactNo3Textview = (TextView) BusInfoAdapter.this.contactDialog.findViewById(R.id.txtContactNo3);
                    contactNo1Textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BusInfoAdapter.this.contactDialog.cancel();
                            try {
                                Intent callActivity = new Intent("android.intent.action.DIAL");
                                callActivity.setData(Uri.parse("tel:" + contactNo1Textview.getText().toString()));
                                BusInfoAdapter.this.context.startActivity(callActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    contactNo2Textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BusInfoAdapter.this.contactDialog.cancel();
                            try {
                                Intent callActivity = new Intent("android.intent.action.DIAL");
                                callActivity.setData(Uri.parse("tel:" + contactNo2Textview.getText().toString()));
                                BusInfoAdapter.this.context.startActivity(callActivity);
                            } catch (Exception e) {
                            }
                        }
                    });
                    contactNo3Textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BusInfoAdapter.this.contactDialog.cancel();
                            try {
                                Intent callActivity = new Intent("android.intent.action.DIAL");
                                callActivity.setData(Uri.parse("tel:" + contactNo3Textview.getText().toString()));
                                BusInfoAdapter.this.context.startActivity(callActivity);
                            } catch (Exception e) {
                            }
                        }
                    });
                    // With commas, the first three non-empty parts fill slots 1 to 3 and the
                    // dialog is shown. Parts after the third are ignored, and an empty part leaves
                    // its slot as the layout defines it. For "111,,333", slot 1 gets "111", slot 2
                    // is untouched and slot 3 gets "333".
                    if (strdriverContactNo != null && strdriverContactNo.contains(",")) {
                        String[] driverContactarr = strdriverContactNo.split(",");
                        for (int i = 0; i < driverContactarr.length; i++) {
                            if (driverContactarr[i] != null && driverContactarr[i].length() > 0) {
                                if (i == 0) {
                                    contactNo1Textview.setText(driverContactarr[i]);
                                    contactNo1Textview.setVisibility(View.VISIBLE);
                                } else if (i == 1) {
                                    contactNo2Textview.setText(driverContactarr[i]);
                                    contactNo2Textview.setVisibility(View.VISIBLE);
                                } else if (i == 2) {
                                    contactNo3Textview.setText(driverContactarr[i]);
                                    contactNo3Textview.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        BusInfoAdapter.this.contactDialog.show();
                    } else if (Pattern.compile("([0-9])").matcher(strdriverContactNo).find()) {
                        contactNo1Textview.setVisibility(View.VISIBLE);
                        contactNo1Textview.setText(strdriverContactNo);
                        try {
                            Intent callActivity = new Intent("android.intent.action.DIAL");
                            callActivity.setData(Uri.parse("tel:" + contactNo1Textview.getText().toString()));
                            BusInfoAdapter.this.context.startActivity(callActivity);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        // Reloads one bus's details. The debounce check comes first, so a double tap within a
        // second starts only one request and one progress dialog.
        mViewHolder.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (SystemClock.elapsedRealtime() - BusInfoAdapter.this.lastClickTime < 1000) {
                        return;
                    }
                    BusInfoAdapter.this.lastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception e) {
                }
                try {
                    BusInfoAdapter.this.progressDialog = new ProgressDialog(BusInfoAdapter.this.context);
                    BusInfoAdapter.this.progressDialog.setMessage("Reloading...");
                    BusInfoAdapter.this.progressDialog.setCancelable(false);
                    BusInfoAdapter.this.progressDialog.show();
                } catch (Exception e2) {
                }
                // The execute array carries the SOAP method name in position 0 and the request
                // body in position 1, which is the order doInBackground reads them.
                new ServiceCallTask("Get_VehicleLastLocation_ByID", objBusInfo, mViewHolder.batteryIcon, mViewHolder.engineIcon, mViewHolder.locationIcon, mViewHolder.locationDetailLayout).execute(new String[]{"Get_VehicleLastLocation_ByID", BusInfoAdapter.this.requestBuilder.vehicleLastLocationById(objBusInfo.getCompanyId(), objBusInfo.getBusId())});
            }
        });
        mViewHolder.nearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a search radius before opening CheckNearestBusActivity.
                // setCancelable(false) means only the cancel or OK buttons can close it.
                final Dialog kmDialog = new Dialog(BusInfoAdapter.this.context);
                kmDialog.setContentView(R.layout.activity_kilometer);
                kmDialog.setTitle("Kilometer...");
                kmDialog.setCancelable(false);
                final EditText kilometerEdittext = (EditText) kmDialog.findViewById(R.id.Et_KM);
                Button kmSubmitButton = (Button) kmDialog.findViewById(R.id.btn_ok);
                ((Button) kmDialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        kmDialog.dismiss();
                    }
                });
                kmSubmitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed text must be 1 to 9 digits and greater than zero. The regex
                        // runs before Integer.parseInt, and || stops at the first true test, so
                        // non-digits and 10-digit values never reach parseInt. At most 999999999,
                        // it cannot overflow an int. "0" is rejected, "15" accepted, and
                        // "1234567890" is rejected by the regex.
                        if (kilometerEdittext.getText().toString().trim() == null || kilometerEdittext.getText().toString().trim().length() <= 0 || !kilometerEdittext.getText().toString().trim().matches("[0-9]{1,9}") || Integer.parseInt(kilometerEdittext.getText().toString().trim()) <= 0) {
                            kilometerEdittext.setError("Please, Enter Valid Kilometer !");
                            return;
                        }
                        kmDialog.cancel();
                        try {
                            ((InputMethodManager) BusInfoAdapter.this.context.getSystemService("input_method")).toggleSoftInput(2, 0);
                        } catch (Exception e) {
                        }
                        // The handlers here and below cast context to Activity for the transition,
                        // so the adapter must be built with an Activity as its context. DISTANCEKM
                        // is sent as the untrimmed text, while validation used the trimmed text.
                        Intent objCheckNearestBusActivity = new Intent(v.getContext(), CheckNearestBusActivity.class);
                        objCheckNearestBusActivity.putExtra("COMPANY_ID", objBusInfo.getCompanyId());
                        objCheckNearestBusActivity.putExtra("LATITUDE", objBusInfo.getLatitude());
                        objCheckNearestBusActivity.putExtra("LONGITUDE", objBusInfo.getLongitude());
                        objCheckNearestBusActivity.putExtra("DISTANCEKM", kilometerEdittext.getText().toString());
                        BusInfoAdapter.this.context.startActivity(objCheckNearestBusActivity);
                        ((Activity) BusInfoAdapter.this.context).overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    }
                });
                kmDialog.show();
            }
        });
        // Passes the bus's stored values, some of which are filled only after a location fetch, to
        // PickupActivity as extras. Values never fetched arrive as the Layout's defaults.
        mViewHolder.graphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objPickupActivity = new Intent(v.getContext(), PickupActivity.class);
                objPickupActivity.putExtra("COMPANY_ID", objBusInfo.getCompanyId());
                objPickupActivity.putExtra("LATITUDE", objBusInfo.getLatitude());
                objPickupActivity.putExtra("BUSNO", objBusInfo.getBusNo());
                objPickupActivity.putExtra("LONGITUDE", objBusInfo.getLongitude());
                objPickupActivity.putExtra("ROUTENAME", objBusInfo.getRouteName());
                objPickupActivity.putExtra("LOCATION", objBusInfo.getLocation());
                objPickupActivity.putExtra("ENTRYTIME", objBusInfo.getEntryTime());
                objPickupActivity.putExtra("ROUTETIME", objBusInfo.getRouteTime());
                objPickupActivity.putExtra("SCHEDULEDATE", objBusInfo.getScheduleDate());
                objPickupActivity.putExtra("ROUTEID", objBusInfo.getRouteId());
                objPickupActivity.putExtra("ROUTETIMEID", objBusInfo.getRouteTimeId());
                BusInfoAdapter.this.context.startActivity(objPickupActivity);
                ((Activity) BusInfoAdapter.this.context).overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        // Sends the same set of extras as the graph button, but to MapLocationActivity.
        mViewHolder.locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objDirectionMapActivity = new Intent(BusInfoAdapter.this.context, MapLocationActivity.class);
                objDirectionMapActivity.putExtra("COMPANY_ID", objBusInfo.getCompanyId());
                objDirectionMapActivity.putExtra("LATITUDE", objBusInfo.getLatitude());
                objDirectionMapActivity.putExtra("BUSNO", objBusInfo.getBusNo());
                objDirectionMapActivity.putExtra("LONGITUDE", objBusInfo.getLongitude());
                objDirectionMapActivity.putExtra("ROUTENAME", objBusInfo.getRouteName());
                objDirectionMapActivity.putExtra("LOCATION", objBusInfo.getLocation());
                objDirectionMapActivity.putExtra("ENTRYTIME", objBusInfo.getEntryTime());
                objDirectionMapActivity.putExtra("ROUTETIME", objBusInfo.getRouteTime());
                objDirectionMapActivity.putExtra("SCHEDULEDATE", objBusInfo.getScheduleDate());
                objDirectionMapActivity.putExtra("ROUTEID", objBusInfo.getRouteId());
                objDirectionMapActivity.putExtra("ROUTETIMEID", objBusInfo.getRouteTimeId());
                BusInfoAdapter.this.context.startActivity(objDirectionMapActivity);
                ((Activity) BusInfoAdapter.this.context).overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        // A second tap on an expanded row collapses it and rebinds without a network call. A first
        // tap records the position and starts a fetch. The panel opens when onPostExecute sets it
        // visible. If the response is empty, the error screen opens instead, but the position
        // stays recorded, so a later rebind shows the panel.
        mViewHolder.busNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BusInfoAdapter.this.expandedPositions.contains(String.valueOf(position))) {
                    mViewHolder.locationDetailLayout.setVisibility(View.GONE);
                    BusInfoAdapter.this.expandedPositions.remove(String.valueOf(position));
                    BusInfoAdapter.this.notifyDataSetChanged();
                    return;
                }
                BusInfoAdapter.this.expandedPositions.add(String.valueOf(position));
                try {
                    BusInfoAdapter.this.progressDialog = new ProgressDialog(BusInfoAdapter.this.context);
                    BusInfoAdapter.this.progressDialog.setMessage("Reloading...");
                    BusInfoAdapter.this.progressDialog.setCancelable(false);
                    BusInfoAdapter.this.progressDialog.show();
                } catch (Exception e) {
                }
                new ServiceCallTask("Get_VehicleLastLocation_ByID", objBusInfo, mViewHolder.batteryIcon, mViewHolder.engineIcon, mViewHolder.locationIcon, mViewHolder.locationDetailLayout).execute(new String[]{"Get_VehicleLastLocation_ByID", BusInfoAdapter.this.requestBuilder.vehicleLastLocationById(objBusInfo.getCompanyId(), objBusInfo.getBusId())});
            }
        });
        mViewHolder.tripsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objTrackAndTripActivity = new Intent(BusInfoAdapter.this.context, TrackAndTripActivity.class);
                objTrackAndTripActivity.putExtra("BusNo", objBusInfo.getBusNo());
                // BusID is sent as a String here, while the other screens receive the id as an int
                // extra.
                objTrackAndTripActivity.putExtra("BusID", String.valueOf(objBusInfo.getBusId()));
                BusInfoAdapter.this.context.startActivity(objTrackAndTripActivity);
            }
        });


        mViewHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing happens only when latitude is above 0.0, so a bus at zero or negative
                // latitude produces no share sheet. The shared text carries the map query with the
                // coordinates followed by the location name in brackets.
                if (objBusInfo.getLatitude() > 0.0d) {
                    try {
                        String strMapUrl = "http://maps.google.com/maps?q=loc:" + objBusInfo.getLatitude() + "," + objBusInfo.getLongitude() + " (" + objBusInfo.getLocation() + ")";
                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra("android.intent.extra.SUBJECT", objBusInfo.getBusNo() + "\n" + objBusInfo.getLocation());
                        shareIntent.putExtra("android.intent.extra.TEXT", strMapUrl);
                        BusInfoAdapter.this.context.startActivity(Intent.createChooser(shareIntent, "Share Via"));
                    } catch (Exception ex) {
                    }
                }
            }
        });
        // Status 3 is the value coloured with inactive_color above; only those buses offer the
        // GPS-off report.
        if (objBusInfo.getVehicleStatus() == 3) {
            mViewHolder.gpsOffButton.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.gpsOffButton.setVisibility(View.GONE);
        }
        // Uses the same one-second debounce as reload, then asks for confirmation. The request is
        // built and sent only after YES.
        mViewHolder.gpsOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    if (SystemClock.elapsedRealtime() - BusInfoAdapter.this.lastClickTime < 1000) {
                        return;
                    }
                    BusInfoAdapter.this.lastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception e) {
                }
                if (BusInfoAdapter.this.context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BusInfoAdapter.this.context);
                    builder.setTitle("GPS Off Report");
                    builder.setMessage("Are You Sure Want to report of this bus " + objBusInfo.getBusNo() + " GPS as a off or Not Working?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                BusInfoAdapter.this.progressDialog = new ProgressDialog(BusInfoAdapter.this.context);
                                BusInfoAdapter.this.progressDialog.setMessage("Loading...");
                                BusInfoAdapter.this.progressDialog.setCancelable(false);
                                BusInfoAdapter.this.progressDialog.show();
                            } catch (Exception e) {
                            }
                            // The one-argument constructor leaves bus and detailsLayout null. That
                            // is acceptable because the IGPS_GPSOffReporting branch of
                            // onPostExecute never reads them.
                            ServiceCallTask serviceCallTask = new ServiceCallTask("IGPS_GPSOffReporting");
                            String[] strArr = new String[2];
                            strArr[0] = "IGPS_GPSOffReporting";
                            // The builder escapes every value for the SOAP XML body.
                            strArr[1] = BusInfoAdapter.this.requestBuilder.gpsOffReporting(String.valueOf(objBusInfo.getCompanyId()), BusInfoAdapter.this.sessionPrefs.getCompanyName(), String.valueOf(BusInfoAdapter.this.sessionPrefs.getBranchUserId()), BusInfoAdapter.this.sessionPrefs.getUserName(), String.valueOf(BusInfoAdapter.this.sessionPrefs.getBranchId()), BusInfoAdapter.this.sessionPrefs.getBranchName(), "iGPS", BusInfoAdapter.this.sessionPrefs.getVersionName(), String.valueOf(BusInfoAdapter.this.sessionPrefs.getVersionCode()), BusInfoAdapter.this.sessionPrefs.getAndroidId(), String.valueOf(objBusInfo.getBusId()), objBusInfo.getBusNo(), objBusInfo.getLocation(), objBusInfo.getEntryTime(), objBusInfo.getDriverName(), objBusInfo.getDriverContact(), objBusInfo.getRouteName());
                            serviceCallTask.execute(strArr);
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        // Any exception from starting the animation is swallowed, so a failed animation never
        // stops the row from binding.
        try {
            animateItem(mViewHolder.itemView, position);
        } catch (Exception ex) {
        }

    }

    @Override
    public int getItemCount() {
        // Reads the caller's list, not allBuses, so the count follows changes the caller makes to
        // that list.
        return this.busList.size();
    }

    /**
     * Looks up each child view once per inflated row. Rebinding a recycled row then only sets
     * values, without searching the view tree again.
     */
    static class BusInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView busNoText;
        private TextView speedText;
        private ImageView batteryIcon;
        private ImageView engineIcon;
        private ImageView graphButton;
        private ImageView reloadButton;
        private TextView locationText;
        private ImageView locationIcon;
        private TextView driverNameText;
        private TextView driverContactText;
        private TextView routeNameText;
        private TextView lastIdleStatusText;
        private LinearLayout locationDetailLayout;
        private TextView entryTimeText;
        private TextView odometerText;
        private ImageView nearbyButton;
        private ImageView acIcon;
        private ImageView tripsIcon;
        private ImageView shareIcon;
        private ImageView gpsOffButton;

        BusInfoViewHolder(View itemView) {
            super(itemView);
            this.busNoText = (TextView) itemView.findViewById(R.id.ltv_busno);
            this.speedText = (TextView) itemView.findViewById(R.id.ltv_speed);
            this.locationText = (TextView) itemView.findViewById(R.id.ltv_location);
            this.driverNameText = (TextView) itemView.findViewById(R.id.ltv_drivername);
            this.driverContactText = (TextView) itemView.findViewById(R.id.ltv_drivercontact);
            this.routeNameText = (TextView) itemView.findViewById(R.id.ltv_routename);
            this.lastIdleStatusText = (TextView) itemView.findViewById(R.id.ltv_laststatustime);
            this.odometerText = (TextView) itemView.findViewById(R.id.ltv_odoMeterReading);
            this.entryTimeText = (TextView) itemView.findViewById(R.id.ltv_entrytime);
            this.batteryIcon = (ImageView) itemView.findViewById(R.id.limg_bus);
            this.engineIcon = (ImageView) itemView.findViewById(R.id.limg_acengine);
            this.locationIcon = (ImageView) itemView.findViewById(R.id.limg_aclocation);
            this.graphButton = (ImageView) itemView.findViewById(R.id.limg_graph);
            this.nearbyButton = (ImageView) itemView.findViewById(R.id.lbtn_nearby);
            this.reloadButton = (ImageView) itemView.findViewById(R.id.limg_reload);
            this.acIcon = (ImageView) itemView.findViewById(R.id.img_ac);
            this.locationDetailLayout = (LinearLayout) itemView.findViewById(R.id.lll_locationdetail);
            this.tripsIcon = (ImageView) itemView.findViewById(R.id.img_trips);
            this.shareIcon = (ImageView) itemView.findViewById(R.id.img_share);
            this.gpsOffButton = (ImageView) itemView.findViewById(R.id.img_loc_off);

        }
    }

    /**
     * doInBackground runs the SOAP call off the main thread. onPostExecute runs on the main thread
     * and picks its handling by action. Like any AsyncTask, each instance can be executed only
     * once, so every tap builds a new one.
     */
    class ServiceCallTask extends AsyncTask<String, Void, String> {
        String action;
        Layout bus;
        LinearLayout detailsLayout;

        public ServiceCallTask(String action) {
            this.action = action;
        }

        /**
         * Keeps the bus to fill and the row's detail panel to reveal once the response arrives.
         */
        ServiceCallTask(String action, Layout object, ImageView batteryIcon, ImageView engineIcon, ImageView locationIcon, LinearLayout detailsLayout) {
            this.action = action;
            this.bus = object;
            this.detailsLayout = detailsLayout;
        }

        @Override
        protected String doInBackground(String... Params) {
            // Params must hold at least two strings, the method name and then the request body, as
            // built by the callers.
            return BusInfoAdapter.this.soapClient.sendSoapRequest(Params[0], Params[1]);

        }

        @Override
        protected void onPostExecute(String responseString) {
            // A null or empty response is treated as a connection failure whatever the action. It
            // dismisses the progress dialog and opens InternetErrorActivity.
            if (TextUtils.isEmpty(responseString)) {
                try {
                    BusInfoAdapter.this.progressDialog.dismiss();
                } catch (Exception e) {
                }
                BusInfoAdapter.this.context.startActivity(new Intent(BusInfoAdapter.this.context, InternetErrorActivity.class));
            } else if (this.action.equals("IGPS_GPSOffReporting")) {
                // Clearing before the parse stops a "true" left from an earlier report from making
                // a failed report look successful.
                BusInfoAdapter.this.gpsOffResponse = "";
                if (!(BusInfoAdapter.this.progressDialog == null || !BusInfoAdapter.this.progressDialog.isShowing())) {
                    try {
                        BusInfoAdapter.this.progressDialog.dismiss();
                    } catch (Exception e2) {
                    }
                }
                BusInfoAdapter.this.parseGpsOffResult(responseString, "IGPS_GPSOffReportingResponse");
                String msg = "GPS Off / Not Working request failed to submit";
                // Success needs the result text to equal "true" ignoring case. "TRUE" counts,
                // while "1", "false" or a missing tag all give the failure message.
                if (!TextUtils.isEmpty(BusInfoAdapter.this.gpsOffResponse) && BusInfoAdapter.this.gpsOffResponse.equalsIgnoreCase("true")) {
                    msg = "GPS Off / Not Working request sucessfully submitted";
                }
                if (BusInfoAdapter.this.context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BusInfoAdapter.this.context);
                    builder.setTitle("GPS Off Report");
                    builder.setMessage(msg);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else if (this.action.equals("Get_VehicleLastLocation_ByID")) {
                if (!(BusInfoAdapter.this.progressDialog == null || !BusInfoAdapter.this.progressDialog.isShowing())) {
                    try {
                        BusInfoAdapter.this.progressDialog.dismiss();
                    } catch (Exception e22) {
                    }
                }
                // fillBusInfo writes into this.bus, the same Layout object held in busList, so the
                // rebind below shows the new values in that bus's row.
                BusInfoAdapter.this.fillBusInfo(responseString, "LastBusLocation", this.bus);
                this.detailsLayout.setVisibility(View.VISIBLE);
                // busNo is an adapter field that persists, so after any earlier fetch found
                // BM_BusNo this stays true even when the current response lacked it.
                if (BusInfoAdapter.this.busNo != null) {
                    BusInfoAdapter.this.detailShown = 1;
                }
                // Rebinds every row. That reapplies expandedPositions, recolours the rows and
                // refreshes their detail texts from the updated data.
                BusInfoAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
