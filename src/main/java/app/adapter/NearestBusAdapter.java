/*
 * Shows one card per bus in a RecyclerView, fills each card from that bus's status, driver, route
 * and position fields, and wires the card's buttons to other screens, dial and share intents, and
 * two SOAP calls. filter narrows the shown list against the full copy taken at construction, then
 * notifyDataSetChanged rebinds every card. A reload click starts BusLocationTask, which sends the
 * request off the main thread; onPostExecute parses the reply into the same Layout object the row
 * holds and redraws the list. The GPS-off report uses the same task, stores the reply's result in
 * gpsOffResult and shows it in an alert. The progress dialog, the last click time and the company
 * code are fields shared by every row and every task.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.igps.R;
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
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NearestBusAdapter extends RecyclerView.Adapter<NearestBusAdapter.NearestBusViewHolder> {

    private final Context context;
    /**
     * The list handed in by the caller, not a copy: filter clears and refills it, so the caller's
     * list changes too. getItemCount and every bind read this list.
     */
    private List<Layout> buses;
    /**
     * Snapshot of the buses at construction. Later changes to the caller's list are not seen here,
     * so filter can only ever show these rows.
     */
    private final ArrayList<Layout> allBuses;
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    /**
     * One field for every dialog opened by a reload or GPS-off click; a new click replaces the
     * reference, and onPostExecute dismisses whichever dialog it holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by parseGpsOffResult and read straight after in onPostExecute, which resets it to
     * empty before each parse so an earlier reply cannot be taken for the current one.
     */
    private String gpsOffResult;
    /**
     * Read only when the GPS-off report is sent, for the user, branch, version and device values.
     */
    private AppPreferences session;
    private final SoapClient xmlClient = new SoapClient();
    /**
     * This is shared by all rows and set on every bind, so it holds the code of whichever row was
     * bound last. The tvBusNo and imgReload listeners send the clicked row's own code instead.
     */
    private int companyId;
    /**
     * Shared by the imgReload and imgLocOff listeners of every row, so a click on either within
     * 1000 ms of the last accepted click on either, in any row, is dropped.
     */
    private long lastClickTime = 0;
    /**
     * Highest position animated so far. It starts at -1 so position 0 animates on the first bind,
     * and nothing here resets it, so a position animates only the first time the list reaches it.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Holds the call dialog so its three number listeners can cancel it; each contact click builds
     * a new one.
     */
    private Dialog alertDialog;

    /**
     * Copies the incoming rows into allBuses but keeps buses as the caller's own list; the
     * preferences object is read later for the GPS-off report.
     */
    public NearestBusAdapter(Context context, List<Layout> buses) {
        this.context = context;
        this.buses = buses;
        this.allBuses = new ArrayList<>();
        this.allBuses.addAll(buses);
        session = new AppPreferences(context);
    }

    /**
     * Scales the card from nothing to full size around its centre, and only when position is
     * beyond every position animated before. Example: binding 0, 1, 2 animates each; scrolling
     * back to 1 animates nothing, since 1 is not above 2.
     */
    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // A draw of zero makes the card appear at once without visible scaling.
            anim.setDuration(new Random().nextInt(501));//to make duration random number between [0,501)
            view.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Copies the fields of each matching element of the reply into bus in place. A null parse
     * result or no matching element leaves bus untouched, including its company code. With several
     * matching elements each one overwrites the previous, so the last wins.
     */
    private void parseBusLocations(String xml, String elementName, Layout bus) {
        NodeList nodeList = null;
        Document doc = xmlClient.parseXml(xml);
        if (doc != null)
            nodeList = doc.getElementsByTagName(elementName);
        if ((nodeList != null) && nodeList.getLength() > 0) {
            for (int index = 0; index < nodeList.getLength(); index++) {
                Element element = (Element) nodeList.item(index);
                if (element != null) {
                    // Each field has its own try: a missing tag makes item(0) null and
                    // getTextContent throw, and a bad number throws in parseInt or parseDouble.
                    // Either way only that field is skipped and keeps its earlier value, and the
                    // remaining fields still load.
                    try {
                        bus.setBusId(Integer.parseInt(element.getElementsByTagName("BM_BusID").item(0).getTextContent()));
                    } catch (Exception e) {
                    }
                    try {
                        bus.setBusNo(element.getElementsByTagName("BM_BusNo").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        bus.setSpeed(Double.parseDouble(element.getElementsByTagName("Speed").item(0).getTextContent()));
                    } catch (Exception e) {
                    }
                    try {
                        bus.skipActive(Integer.parseInt(element.getElementsByTagName("BM_ISactive").item(0).getTextContent()));
                    } catch (Exception e) {
                    }
                    try {
                        bus.setEntryTime(element.getElementsByTagName("LD_EntryTime").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        bus.setScheduleDate(element.getElementsByTagName("BS_ScheduleDate").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        bus.setRouteTime(element.getElementsByTagName("RT_RouteTime").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        bus.setRouteName(element.getElementsByTagName("RT_RouteName").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        bus.setDriverName(element.getElementsByTagName("DriverName").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        bus.setDriverContact(element.getElementsByTagName("DriverContact").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        bus.setLocation(element.getElementsByTagName("Location").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        bus.setIgnitionStatus(Integer.parseInt(element.getElementsByTagName("IgnitionStatus").item(0).getTextContent()));
                    } catch (Exception e) {
                    }
                    try {
                        bus.setVehicleStatus(Integer.parseInt(element.getElementsByTagName("VehicleStatus").item(0).getTextContent()));
                    } catch (Exception e) {
                    }
                    try {
                        bus.setLatitude(Double.parseDouble(element.getElementsByTagName("Latitude").item(0).getTextContent()));
                    } catch (Exception e) {
                    }
                    try {
                        bus.setLongitude(Double.parseDouble(element.getElementsByTagName("Longitude").item(0).getTextContent()));
                    } catch (Exception e) {
                    }
                    try {
                        bus.skipTemperature(Double.parseDouble(element.getElementsByTagName("Temperature").item(0).getTextContent()));
                    } catch (Exception e) {
                    }
                    try {
                        bus.setRouteId(Integer.parseInt(element.getElementsByTagName("RM_RouteID").item(0).getTextContent()));
                    } catch (Exception e) {
                    }
                    try {
                        bus.setRouteTimeId(Integer.parseInt(element.getElementsByTagName("RT_RouteTimeID").item(0).getTextContent()));
                    } catch (Exception e) {
                    }
                    try {
                        bus.setLastIdleStatusTime(element.getElementsByTagName("LastIdleStatusTime").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        bus.setOdometerReading(element.getElementsByTagName("OdoMeterReading").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        bus.setMainBattery(Integer.parseInt(element.getElementsByTagName("LD_MainBattery").item(0).getTextContent()));
                    } catch (Exception e) {
                    }
                    try {
                        bus.setAcStatus(Integer.parseInt(element.getElementsByTagName("LD_AC").item(0).getTextContent()));
                    } catch (Exception e) {
                    }
                    // Takes the shared companyId field, which holds the company code of the card
                    // bound most recently, not a code read from this reply.
                    bus.setCompanyId(companyId);
                }
            }
        }
    }

    /**
     * Stores the text of the IGPS_GPSOffReportingResult child in gpsOffResult. A missing child or
     * an unparsable reply leaves the field as the caller set it, and with several matching
     * elements the last one found wins.
     */
    private void parseGpsOffResult(String xml, String elementName) {
        NodeList nodeList = null;
        Document doc = xmlClient.parseXml(xml);
        if (doc != null) {
            nodeList = doc.getElementsByTagName(elementName);
            if ((nodeList != null) && nodeList.getLength() > 0) {
                for (int index = 0; index < nodeList.getLength(); index++) {
                    Element element = (Element) nodeList.item(index);
                    if (element != null) {
                        try {
                            gpsOffResult = element.getElementsByTagName("IGPS_GPSOffReportingResult").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * This rebuilds the shown list as the rows from allBuses whose bus number contains the text,
     * case-insensitively in the default locale. Empty text restores all rows. A row with a null
     * bus number throws NullPointerException once the text is non-empty. Passing null throws before the
     * list is cleared.
     */
    public void filter(String newText) {
        String filter = newText.toUpperCase(Locale.getDefault());
        buses.clear();
        if (filter.length() == 0) {
            if (allBuses != null && allBuses.size() > 0)
                buses.addAll(allBuses);
        } else {
            if (allBuses != null && allBuses.size() > 0) {
                for (Layout bus : allBuses) {
                    // Example: text "ka" gives the filter "KA", so bus numbers "KA01" and "mka9"
                    // match while "TN22" does not.
                    if (bus.getBusNo().toUpperCase(Locale.getDefault()).contains(filter))
                        buses.add(bus);
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Fills every view of the card from buses.get(position) and replaces every click listener,
     * since a recycled holder still carries the previous row's values and listeners. Graph,
     * location, driver contact and tvBusNo listeners look up buses.get(position) when clicked,
     * while reload, trips, share and GPS-off use the Layout captured at bind time.
     */
    @Override
    public void onBindViewHolder(NearestBusViewHolder holder, final int position) {
        ImageView imgNearby = holder.btnNearby;
        // The nearby button is hidden on every card.
        imgNearby.setVisibility(View.GONE);

        //Get Bus Company Id
        companyId = buses.get(position).getCompanyId();

        // The entry time row shows only when the entry time is non-empty.
        if ((buses.get(position).getEntryTime() != null) && (buses.get(position).getEntryTime().length() > 0) && !buses.get(position).getEntryTime().equals("")) {
            TextView textView = holder.tvEntryTime;
            textView.setVisibility(View.VISIBLE);
            textView.setText("Last Receive:\t" + buses.get(position).getEntryTime());
        } else
            holder.tvEntryTime.setVisibility(View.GONE);

        // The idle row is hidden when the last idle status time is null.
        if (buses.get(position).getLastIdleStatusTime() == null) {
            holder.tvLastIdleTime.setVisibility(View.GONE);
        } else {
            TextView textView = holder.tvLastIdleTime;
            textView.setVisibility(View.VISIBLE);
            // An empty idle time still shows the row, with the label and nothing after it.
            textView.setText(new StringBuilder().append("Last Idle Status Time:\t").append(buses.get(position).getLastIdleStatusTime()).toString());
        }

        // A mainBattery (LD_MainBattery) of 0 means battery off, and any other value means on. The
        // same 0/non-0 rule applies to acStatus (LD_AC) and ignitionStatus (IgnitionStatus) below. Tooltips
        // are set only on API 26+.
        if (buses.get(position).getMainBattery() == 0) {
            holder.imgBattery.setImageResource(R.drawable.ic_action_nobattory);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.setTooltipText(holder.imgBattery, context.getString(R.string.batteryoffdetail));
            }
        } else {
            holder.imgBattery.setImageResource(R.drawable.ic_action_battory);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.setTooltipText(holder.imgBattery, context.getString(R.string.batteryondetail));
            }
        }


        if (buses.get(position).getAcStatus() == 0) {
            holder.imgAc.setImageResource(R.drawable.ic_disac);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.setTooltipText(holder.imgAc, context.getString(R.string.acoffdetail));
            }
        } else {
            holder.imgAc.setImageResource(R.drawable.ic_ac);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.setTooltipText(holder.imgAc, context.getString(R.string.acondetail));
            }
        }

        //Graph Image Button Click
        ImageView imgGraph = holder.imgGraph;
        // The row is read again at click time by its bind position, so after a rebind the click
        // follows whatever sits at that position.
        imgGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PickupActivity.class);
                intent.putExtra("COMPANY_ID", buses.get(position).getCompanyId());
                intent.putExtra("LATITUDE", buses.get(position).getLatitude());
                intent.putExtra("BUSNO", buses.get(position).getBusNo());
                intent.putExtra("LONGITUDE", buses.get(position).getLongitude());
                intent.putExtra("ROUTENAME", buses.get(position).getRouteName());
                intent.putExtra("LOCATION", buses.get(position).getLocation());
                intent.putExtra("ENTRYTIME", buses.get(position).getEntryTime());
                intent.putExtra("ROUTETIME", buses.get(position).getRouteTime());
                intent.putExtra("SCHEDULEDATE", buses.get(position).getScheduleDate());
                intent.putExtra("ROUTEID", buses.get(position).getRouteId());
                intent.putExtra("ROUTETIMEID", buses.get(position).getRouteTimeId());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        holder.tvBusNo.setText(buses.get(position).getBusNo());

        //update engine icon
        if (buses.get(position).getIgnitionStatus() == 0) {
            holder.imgEngine.setImageResource(R.drawable.icon_diseng);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.setTooltipText(holder.imgEngine, context.getString(R.string.engineoffndetail));
            }
        } else {
            holder.imgEngine.setImageResource(R.drawable.icon_eng);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.setTooltipText(holder.imgEngine, context.getString(R.string.engineondetail));
            }
        }
        //For Location
        if (buses.get(position).getLocation() == null) {
            // A null location shows UnKnown with the GPS-off icon; an empty string counts as known
            // and shows the on icon with blank text.
            holder.tvLocation.setText("Location:\t UnKnown");
            holder.imgLocation.setImageResource(R.drawable.icon_disgps);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.setTooltipText(holder.imgLocation, context.getString(R.string.locationoffdetail));
            }
        } else {
            holder.imgLocation.setImageResource(R.drawable.icon_gps);
            holder.tvLocation.setText("Location:\t" + buses.get(position).getLocation());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.setTooltipText(holder.imgLocation, context.getString(R.string.locationondetail));
            }
        }

        //For Speed
        String speed, distance, total;
        if (String.valueOf(buses.get(position).getSpeed()) == null) {
            distance = " ( Distance KM:\t" + buses.get(position).getDistanceKm() + " )";
            total = "-" + distance;
            TextView textView = holder.tvSpeed;
            textView.setText("Speed:\t " + total, TextView.BufferType.SPANNABLE);
            Spannable s = (Spannable) holder.tvSpeed.getText();
            int start = 9;
            int end = 9 + distance.length();
            s.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // The distance part is coloured red from the end of the speed part to the end of the
            // text.
            speed = "Speed:\t" + buses.get(position).getSpeed();
            distance = " ( Distance KM:\t" + buses.get(position).getDistanceKm() + " )";
            total = speed + distance;
            holder.tvSpeed.setText(total, TextView.BufferType.SPANNABLE);
            Spannable s = (Spannable) holder.tvSpeed.getText();
            // Example: speed 42.5 gives "Speed:" plus a tab plus "42.5", 11 characters, and
            // distance 3.2 gives a distance part of 21 characters, so the red span runs from 11 to
            // 32 and covers exactly the distance part.
            int start = speed.length();
            int end = speed.length() + distance.length();
            s.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A driver name of "NOT ASSIGN" (any case) is shown all in red. A null or empty driver name shows
        // an empty name.
        if ((buses.get(position).getDriverName() != null) && (buses.get(position).getDriverName().length() > 0) && !buses.get(position).getDriverName().equals("")) {
            if (buses.get(position).getDriverName() != null && buses.get(position).getDriverName().length() > 0) {
                if (buses.get(position).getDriverName().equalsIgnoreCase("NOT ASSIGN")) {
                    Spannable spannable = new SpannableString("Driver Name:\t" + buses.get(position).getDriverName());
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvDriverName.setText(spannable);
                } else {
                    TextView textView = holder.tvDriverName;
                    textView.setText("Driver Name:\t" + buses.get(position).getDriverName());
                }
            }
        } else {
            TextView textView = holder.tvDriverName;
            textView.setText("Driver Name:\t ");
        }
        TextView textView = holder.tvDriverContact;
        // A null contact shows a dash, while an empty one shows the label alone. The route below
        // follows the same null rule.
        textView.setText(buses.get(position).getDriverContact() == null ? "Driver Contact:\t -" : "Driver Contact:\t" + buses.get(position).getDriverContact());

        holder.tvRoute.setText(buses.get(position).getRouteName() == null ? "Route:\t -" : "Route:\t" + buses.get(position).getRouteName());

        // A null or empty schedule date hides the graph button; a non-empty one shows it.
        if ((buses.get(position).getScheduleDate() == null) || buses.get(position).getScheduleDate().equals("") || (buses.get(position).getScheduleDate().length() <= 0)) {
            holder.imgGraph.setVisibility(View.GONE);
        } else {
            holder.imgGraph.setVisibility(View.VISIBLE);
        }
        //Location Image Button Click
        ImageView imgLocation = holder.imgLocation;
        // Sends the same extras as the graph button but opens the map screen; the cast after it
        // needs an Activity context as well.
        imgLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MapLocationActivity.class);
                intent.putExtra("COMPANY_ID", buses.get(position).getCompanyId());
                intent.putExtra("LATITUDE", buses.get(position).getLatitude());
                intent.putExtra("BUSNO", buses.get(position).getBusNo());
                intent.putExtra("LONGITUDE", buses.get(position).getLongitude());
                intent.putExtra("ROUTENAME", buses.get(position).getRouteName());
                intent.putExtra("LOCATION", buses.get(position).getLocation());
                intent.putExtra("ENTRYTIME", buses.get(position).getEntryTime());
                intent.putExtra("ROUTETIME", buses.get(position).getRouteTime());
                intent.putExtra("SCHEDULEDATE", buses.get(position).getScheduleDate());
                intent.putExtra("ROUTEID", buses.get(position).getRouteId());
                intent.putExtra("ROUTETIMEID", buses.get(position).getRouteTimeId());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        // The Layout object itself, not a copy. A reload reply is written into it, so the change
        // shows in both buses and allBuses, which hold references to the same objects.
        final Layout layout = buses.get(position);
        holder.tvBusNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog creation is wrapped so a failure to show it still lets the request start.
                // tvBusNo has no click-time check, unlike imgReload and imgLocOff.
                try {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Reloading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception ex) {
                }
                // The request uses this row's own company code. The result updates layout in
                // place, then the whole list is redrawn.
                new BusLocationTask("Get_VehicleLastLocation_ByID", layout, holder.imgBattery, holder.imgEngine, holder.imgLocation).execute("Get_VehicleLastLocation_ByID", requestBuilder.vehicleLastLocationById(layout.getCompanyId(), buses.get(position).getBusId()));
            }
        });
        // Does nothing for a null or empty contact. A contact with commas opens a dialog with up
        // to three numbers; one without commas but with at least one digit dials at once without
        // showing the dialog; one with neither does nothing.
        holder.tvDriverContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String driverContact = buses.get(position).getDriverContact();
                if (!TextUtils.isEmpty(driverContact)) {
                    alertDialog = new Dialog(context);
                    alertDialog.setTitle("Call");
                    alertDialog.setContentView(R.layout.calldialog);
                    final TextView txtContactNo1 = (TextView) alertDialog.findViewById(R.id.txtContactNo1);
                    final TextView txtContactNo2 = (TextView) alertDialog.findViewById(R.id.txtContactNo2);
                    final TextView txtContactNo3 = (TextView) alertDialog.findViewById(R.id.txtContactNo3);
                    txtContactNo1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each number closes the dialog before opening the dialer with its own
                            // text as the tel: number; a failure to start the dialer is ignored.
                            alertDialog.cancel();
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + txtContactNo1.getText().toString()));
                                context.startActivity(intent);
                            } catch (Exception ex) {
                            }
                        }

                    });
                    txtContactNo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + txtContactNo2.getText().toString()));
                                context.startActivity(intent);
                            } catch (Exception ex) {
                            }
                        }
                    });

                    txtContactNo3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + txtContactNo3.getText().toString()));
                                context.startActivity(intent);
                            } catch (Exception ex) {
                            }
                        }
                    });


                    // Parts fill slots by their index, not by count: "111,,333" splits into "111",
                    // "", "333", so slot 1 gets 111, slot 2 is not set and slot 3 gets 333.
                    // Trailing empty parts are dropped by split, so "111," gives one part, and a
                    // fourth part or beyond is not shown.
                    if ((driverContact != null) && (driverContact.contains(","))) {
                        String[] contacts = driverContact.split(",");
                        for (int i = 0; i < contacts.length; i++) {
                            if ((contacts[i] != null) && (contacts[i].length() > 0)) {
                                if (i == 0) {
                                    txtContactNo1.setText(contacts[i]);
                                    txtContactNo1.setVisibility(View.VISIBLE);
                                } else if (i == 1) {
                                    txtContactNo2.setText(contacts[i]);
                                    txtContactNo2.setVisibility(View.VISIBLE);
                                } else if (i == 2) {
                                    txtContactNo3.setText(contacts[i]);
                                    txtContactNo3.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        alertDialog.show();

                    } else {
                        // One digit anywhere is enough, so text such as "Call 9" is also dialled,
                        // with the whole text used as the number.
                        Matcher matcher = Pattern.compile("([0-9])").matcher(driverContact);
                        if (matcher.find()) {
                            txtContactNo1.setVisibility(View.VISIBLE);
                            txtContactNo1.setText(driverContact);

                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + txtContactNo1.getText().toString()));
                                context.startActivity(intent);
                            } catch (Exception ex) {
                            }

                        }
                    }
                }
            }
        });
        holder.imgReload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // elapsedRealtime counts from boot and ignores wall-clock changes, so the 1000
                    // ms gap holds even if the device time is edited.
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = now;
                } catch (Exception ex) {
                }
                try {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Reloading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception ex) {
                }

                // Unlike tvBusNo, this uses the captured layout's bus id, and its company code as
                // tvBusNo does.
                new BusLocationTask("Get_VehicleLastLocation_ByID", layout, holder.imgBattery, holder.imgEngine, holder.imgLocation).execute("Get_VehicleLastLocation_ByID", requestBuilder.vehicleLastLocationById(layout.getCompanyId(), layout.getBusId()));
            }
        });

        // A null reading is printed as the word null by string concatenation.
        holder.tvOdometer.setText("Odometer: \t" + buses.get(position).getOdometerReading());

        // BusID is passed as a String, unlike the int ROUTEID extras sent to the other screens.
        holder.imgTrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TrackAndTripActivity.class);
                intent.putExtra("BusNo", layout.getBusNo());
                intent.putExtra("BusID", String.valueOf(layout.getBusId()));
                context.startActivity(intent);
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is shared unless latitude is above zero, so a latitude of 0 or below
                // sends nothing. The text puts latitude, a comma, longitude and the location in
                // parentheses after the map query, and the subject holds bus number and location
                // on two lines.
                if (layout.getLatitude() > 0) {
                    try {
                        String url = "http://maps.google.com/maps?q=loc:" + (layout.getLatitude() + "," + layout.getLongitude()) + " (" + layout.getLocation() + ")";
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_SUBJECT, layout.getBusNo() + "\n" + layout.getLocation());
                        send.putExtra(Intent.EXTRA_TEXT, url);
                        context.startActivity(Intent.createChooser(send, "Share Via"));
                    } catch (Exception ex) {
                    }
                }
            }
        });
        // Only a vehicle status of exactly 3 shows the GPS-off report button.
        if (layout.getVehicleStatus() == 3) {
            holder.imgLocOff.setVisibility(View.VISIBLE);
        } else {
            holder.imgLocOff.setVisibility(View.GONE);
        }

        holder.imgLocOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = now;
                } catch (Exception ex) {
                }
                // YES in the confirm dialog sends the report; NO only closes the dialog.
                if (context != null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("GPS Off Report");
                    alert.setMessage("Are You Sure Want to report of this bus " + layout.getBusNo() + " GPS as a off or Not Working?");
                    alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        // Shows a Loading dialog, then starts the report with the short
                        // constructor, so the task's bus stays null; the GPS-off branch of
                        // onPostExecute never reads bus. The company code is the captured row's
                        // own, and user, branch and device values come from the preferences.
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                progressDialog = new ProgressDialog(context);
                                progressDialog.setMessage("Loading...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            } catch (Exception ex) {
                            }
                            // The builder escapes every value for the SOAP XML body.
                            new BusLocationTask("IGPS_GPSOffReporting").execute("IGPS_GPSOffReporting", requestBuilder.gpsOffReporting(String.valueOf(layout.getCompanyId()), session.getCompanyName(), String.valueOf(session.getBranchUserId()), session.getUserName(), String.valueOf(session.getBranchId()), session.getBranchName(), "iGPS", session.getVersionName(), String.valueOf(session.getVersionCode()), session.getAndroidId(), String.valueOf(layout.getBusId()), layout.getBusNo(), (layout.getLocation()), layout.getEntryTime(), layout.getDriverName(), (layout.getDriverContact()), layout.getRouteName()));
                        }
                    });
                    alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.create().show();
                }
            }
        });
        // Exceptions from the animation are caught here so they do not break the bind.
        try {
            animateItem(holder.itemView, position);
        } catch (Exception e) {
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the view itself; parent is still passed so
     * the layout's size attributes resolve against it.
     */
    @Override
    public NearestBusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_nearestinfo, parent, false);
        return new NearestBusViewHolder(v);
    }


    /**
     * Counts the filtered list, so after filter only the matching rows exist for RecyclerView.
     */
    @Override
    public int getItemCount() {
        return buses.size();
    }

    /**
     * Finds each child view once when the holder is made, so every bind reuses the references
     * instead of searching the view tree. Each id must exist in list_nearestinfo, or the field is
     * null and the bind throws when it touches it.
     */
    static class NearestBusViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBusNo, tvSpeed, tvLocation, tvDriverName, tvDriverContact, tvRoute, tvOdometer, tvEntryTime, tvLastIdleTime;
        private ImageView imgBattery, imgEngine, imgLocation, btnNearby, imgReload, imgAc, imgTrips, imgGraph, imgShare, imgLocOff;

        NearestBusViewHolder(View v) {
            super(v);
            tvBusNo = (TextView) v.findViewById(R.id.tv_busno);
            tvSpeed = (TextView) v.findViewById(R.id.tv_speed);
            tvLocation = (TextView) v.findViewById(R.id.tv_location);
            tvDriverName = (TextView) v.findViewById(R.id.tv_drivername);
            tvDriverContact = (TextView) v.findViewById(R.id.tv_drivercontact);
            tvRoute = (TextView) v.findViewById(R.id.tv_routename);
            tvOdometer = (TextView) v.findViewById(R.id.tv_odoMeterReading);
            tvEntryTime = (TextView) v.findViewById(R.id.tv_entrytime);
            tvLastIdleTime = (TextView) v.findViewById(R.id.tv_laststatustime);
            imgBattery = (ImageView) v.findViewById(R.id.img_bus);
            imgEngine = (ImageView) v.findViewById(R.id.img_acengine);
            imgLocation = (ImageView) v.findViewById(R.id.img_aclocation);
            btnNearby = (ImageView) v.findViewById(R.id.btn_nearby);
            imgReload = (ImageView) v.findViewById(R.id.img_reload);
            imgAc = (ImageView) v.findViewById(R.id.img_ac);
            imgTrips = (ImageView) v.findViewById(R.id.img_trips);
            imgGraph = (ImageView) v.findViewById(R.id.img_graph);
            imgShare = (ImageView) v.findViewById(R.id.img_share);
            imgLocOff = (ImageView) v.findViewById(R.id.img_loc_off);
        }


    }

    /**
     * Sends one SOAP request off the main thread; execute takes the action name, then the request
     * body. onPostExecute runs on the main thread and picks its branch by action, so a non-empty
     * reply to an action other than the two names handled there is ignored.
     */
    class BusLocationTask extends AsyncTask<String, Void, String> {

        String action;
        Layout bus;

        /**
         * Used for the GPS-off report, which needs no bus.
         */
        public BusLocationTask(String action) {
            this.action = action;
        }

        BusLocationTask(String action, Layout layout, ImageView imgBusBattery, ImageView imgEngine, ImageView imgGpsStatus) {
            this.action = action;
            bus = layout;
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the SOAP action and params[1] the body built by SoapRequestBuilder; the
            // returned string goes to onPostExecute.
            return xmlClient.sendSoapRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty reply is treated as no connection for either action: the dialog is
            // closed and the error screen opens.
            if (TextUtils.isEmpty(result)) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                }
                Intent i = new Intent(context, InternetErrorActivity.class);
                context.startActivity(i);
            } else {
                if (action.equals("IGPS_GPSOffReporting")) {
                    gpsOffResult = "";
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                    // The result is read from inside IGPS_GPSOffReportingResponse. Only "true", in
                    // any case, counts as success; a missing or any other value shows the failure
                    // message.
                    parseGpsOffResult(result, "IGPS_GPSOffReportingResponse");
                    String message = "";
                    if (!TextUtils.isEmpty(gpsOffResult)) {
                        message = gpsOffResult.equalsIgnoreCase("true") ? "GPS Off / Not Working request sucessfully submitted" : "GPS Off / Not Working request failed to submit";
                    } else {
                        message = "GPS Off / Not Working request failed to submit";
                    }
                    if (context != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle("GPS Off Report");
                        alert.setMessage(message);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alert.create().show();
                    }
                } else if (action.equals("Get_VehicleLastLocation_ByID")) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                    // bus is the row's own Layout, so parsing updates the row in place;
                    // notifyDataSetChanged then rebinds every card, and rows already reached do
                    // not animate again.
                    parseBusLocations(result, "LastBusLocation", bus);
                    notifyDataSetChanged();
                }
            }
        }
    }
}
