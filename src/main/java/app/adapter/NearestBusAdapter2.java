/*
 * Binds a list of bus Layout records to RecyclerView rows. Each row shows the bus number, speed,
 * location, driver, route and odometer, plus AC, battery, ignition and GPS status icons. Tapping a
 * row's views opens other activities with the bus's fields as extras, opens the dial pad or a
 * share chooser, or starts a BusLocationTask that sends a SOAP request on a background thread.
 * When a reload reply arrives, fillBusFromXml writes the parsed fields into the same Layout object
 * the row is bound to, and notifyDataSetChanged redraws the list from it. A GPS-off report instead
 * fills gpsOffResult through parseGpsOffResult and shows a result dialog. The progressDialog,
 * dialog, companyId and lastClickTime fields are shared by all rows.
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
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NearestBusAdapter2 extends RecyclerView.Adapter<NearestBusAdapter2.BusViewHolder> {

    private final Context context;
    /**
     * The caller's list, held by reference rather than copied, so a Layout changed in place by a
     * reload shows up on the next bind.
     */
    private List<Layout> buses;
    private final ArrayList<Layout> busesCopy;

    /**
     * One progress dialog shared by the reload and GPS-off flows; each new request replaces it,
     * and onPostExecute dismisses whichever one is current.
     */
    private ProgressDialog progressDialog;
    private AppPreferences session;
    /**
     * Holds the text of the latest GPS-off result, filled by parseGpsOffResult and read only by
     * onPostExecute right after that call.
     */
    private String gpsOffResult;
    /**
     * The contact-number dialog currently open; the three number rows' listeners cancel it through
     * this field.
     */
    private Dialog dialog;
    private int companyId;
    /**
     * Time from SystemClock.elapsedRealtime of the last accepted GPS-off tap; it is shared by all
     * rows, so a tap on one row also blocks taps on every other row for one second.
     */
    private long lastClickTime = 0;

    /**
     * Highest position that has played the entry animation; starting at -1 lets position 0 animate
     * on its first bind.
     */
    private int maxAnimatedPosition = -1;

    /**
     * Builds the SOAP request bodies that are passed to BusLocationTask.execute as its second
     * argument.
     */
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    /**
     * Sends requests from doInBackground and parses reply XML for both parse methods below.
     */
    private final SoapClient webClient = new SoapClient();

    /**
     * Keeps the caller's list as given and opens AppPreferences, which supplies the company,
     * branch, user and device fields for the GPS-off request.
     */
    public NearestBusAdapter2(Context context, List<Layout> buses) {
        this.context = context;
        this.buses = buses;
        this.busesCopy = new ArrayList<>();
        this.busesCopy.addAll(buses);
        this.session = new AppPreferences(context);
    }

    /**
     * Scales a row up from its centre the first time its position is bound while scrolling
     * forward. Because maxAnimatedPosition only grows, scrolling back or rebinding after
     * notifyDataSetChanged does not replay it. Example: once positions 0 to 5 have shown, binding
     * 3 does nothing, while binding 6 animates and moves the mark to 6.
     */
    private void animateItem(View view, int position) {
        if (position > maxAnimatedPosition) {
            ScaleAnimation animation = new ScaleAnimation(
                    0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            );
            // nextInt(501) gives a random duration from 0 to 500 ms inclusive, so rows appear at
            // uneven speeds; a result of 0 shows the row at once.
            animation.setDuration(new Random().nextInt(501));
            view.startAnimation(animation);
            maxAnimatedPosition = position;
        }
    }

    /**
     * Parses a reply and copies the fields of each matching element into updatedBus in place. If
     * the XML does not parse or has no element with that name, the bus is left as it was. With
     * several matches, every element is applied in turn, so later ones overwrite earlier ones
     * field by field.
     */
    private void fillBusFromXml(String xml, String elementName, Layout updatedBus) {
        Document document = webClient.parseXml(xml);
        // A null document gives null nodes, which the check below treats the same as an empty
        // list.
        NodeList nodes = document != null ? document.getElementsByTagName(elementName) : null;

        if (nodes != null && nodes.getLength() > 0) {
            for (int i = 0; i < nodes.getLength(); i++) {
                // The cast holds because getElementsByTagName returns only Element nodes.
                Element element = (Element) nodes.item(i);
                if (element == null) {
                    continue;
                }

                // Each field is parsed in its own try block, so a missing tag or an unparsable
                // number leaves only that field at its previous value. The other fields still
                // update. For example, "Speed" as "abc" keeps the old speed, while the location
                // is still replaced.
                try {
                    // Only the first BM_BusID inside this element is read; any further tags with
                    // the same name are ignored, and this holds for every field below.
                    updatedBus.setBusId(Integer.parseInt(element.getElementsByTagName("BM_BusID").item(0).getTextContent()));
                } catch (Exception e) {
                }
                try {
                    updatedBus.setBusNo(element.getElementsByTagName("BM_BusNo").item(0).getTextContent());
                } catch (Exception e) {
                }
                try {
                    updatedBus.setSpeed(Double.parseDouble(element.getElementsByTagName("Speed").item(0).getTextContent()));
                } catch (Exception e) {
                }
                try {
                    updatedBus.skipActive(Integer.parseInt(element.getElementsByTagName("BM_ISactive").item(0).getTextContent()));
                } catch (Exception e) {
                }
                try {
                    updatedBus.setEntryTime(element.getElementsByTagName("LD_EntryTime").item(0).getTextContent());
                } catch (Exception e) {
                }
                try {
                    updatedBus.setScheduleDate(element.getElementsByTagName("BS_ScheduleDate").item(0).getTextContent());
                } catch (Exception e) {
                }
                try {
                    updatedBus.setRouteTime(element.getElementsByTagName("RT_RouteTime").item(0).getTextContent());
                } catch (Exception e) {
                }
                try {
                    updatedBus.setRouteName(element.getElementsByTagName("RT_RouteName").item(0).getTextContent());
                } catch (Exception e) {
                }
                try {
                    updatedBus.setDriverName(element.getElementsByTagName("DriverName").item(0).getTextContent());
                } catch (Exception e) {
                }
                try {
                    updatedBus.setDriverContact(element.getElementsByTagName("DriverContact").item(0).getTextContent());
                } catch (Exception e) {
                }
                try {
                    updatedBus.setLocation(element.getElementsByTagName("Location").item(0).getTextContent());
                } catch (Exception e) {
                }
                try {
                    updatedBus.setIgnitionStatus(Integer.parseInt(element.getElementsByTagName("IgnitionStatus").item(0).getTextContent()));
                } catch (Exception e) {
                }
                try {
                    updatedBus.setVehicleStatus(Integer.parseInt(element.getElementsByTagName("VehicleStatus").item(0).getTextContent()));
                } catch (Exception e) {
                }
                try {
                    // Latitude and longitude are parsed separately, so if only one of them fails,
                    // the bus keeps the new value of one and the old value of the other.
                    updatedBus.setLatitude(Double.parseDouble(element.getElementsByTagName("Latitude").item(0).getTextContent()));
                } catch (Exception e) {
                }
                try {
                    updatedBus.setLongitude(Double.parseDouble(element.getElementsByTagName("Longitude").item(0).getTextContent()));
                } catch (Exception e) {
                }
                try {
                    updatedBus.skipTemperature(Double.parseDouble(element.getElementsByTagName("Temperature").item(0).getTextContent()));
                } catch (Exception e) {
                }
                try {
                    updatedBus.setRouteId(Integer.parseInt(element.getElementsByTagName("RM_RouteID").item(0).getTextContent()));
                } catch (Exception e) {
                }
                try {
                    updatedBus.setRouteTimeId(Integer.parseInt(element.getElementsByTagName("RT_RouteTimeID").item(0).getTextContent()));
                } catch (Exception e) {
                }
                try {
                    updatedBus.setLastIdleStatusTime(element.getElementsByTagName("LastIdleStatusTime").item(0).getTextContent());
                } catch (Exception e) {
                }
                try {
                    updatedBus.setOdometerReading(element.getElementsByTagName("OdoMeterReading").item(0).getTextContent());
                } catch (Exception e) {
                }
                try {
                    updatedBus.setMainBattery(Integer.parseInt(element.getElementsByTagName("LD_MainBattery").item(0).getTextContent()));
                } catch (Exception e) {
                }

                // Runs once per matched element, outside any try block, so it is applied even when
                // every field above failed to parse.
                updatedBus.setCompanyId(companyId);
            }
        }
    }

    /**
     * Stores the text of the IGPS_GPSOffReportingResult child of each tagName element in
     * gpsOffResult. It returns early and leaves gpsOffResult untouched when the XML does not parse
     * or holds no such element; with several elements, the last readable one wins.
     */
    private void parseGpsOffResult(String xml, String tagName) {
        Document document = webClient.parseXml(xml);
        if (document == null) {
            return;
        }

        NodeList nodes = document.getElementsByTagName(tagName);
        if (nodes == null || nodes.getLength() <= 0) {
            return;
        }

        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if (element == null) {
                continue;
            }
            try {
                // A missing child makes item(0) null, and the caught exception leaves gpsOffResult
                // at its earlier value, which onPostExecute has just set to empty.
                gpsOffResult = element.getElementsByTagName("IGPS_GPSOffReportingResult").item(0).getTextContent();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up every row view once, when the holder is created, so later binds reuse these
     * references instead of searching the layout again. imgBattery is found under R.id.img_bus.
     */
    static class BusViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBusNo;
        private TextView tvSpeed;
        private TextView tvLocation;
        private TextView tvDriverName;
        private TextView tvDriverContact;
        private TextView tvRouteName;
        private TextView tvLastStatusTime;
        private TextView tvOdometer;
        private TextView tvEntryTime;

        private ImageView imgBattery;
        private ImageView imgAcEngine;
        private ImageView imgAcLocation;
        private ImageView btnNearby;
        private ImageView imgReload;
        private ImageView imgAc;
        private ImageView imgTrips;
        private ImageView imgGraph;
        private ImageView imgShare;
        private ImageView imgLocOff;

        BusViewHolder(View itemView) {
            super(itemView);
            tvBusNo = itemView.findViewById(R.id.tv_busno);
            tvSpeed = itemView.findViewById(R.id.tv_speed);
            tvLocation = itemView.findViewById(R.id.tv_location);
            tvDriverName = itemView.findViewById(R.id.tv_drivername);
            tvDriverContact = itemView.findViewById(R.id.tv_drivercontact);
            tvRouteName = itemView.findViewById(R.id.tv_routename);
            tvLastStatusTime = itemView.findViewById(R.id.tv_laststatustime);
            tvOdometer = itemView.findViewById(R.id.tv_odoMeterReading);
            tvEntryTime = itemView.findViewById(R.id.tv_entrytime);
            imgBattery = itemView.findViewById(R.id.img_bus);
            imgAcEngine = itemView.findViewById(R.id.img_acengine);
            imgAcLocation = itemView.findViewById(R.id.img_aclocation);
            btnNearby = itemView.findViewById(R.id.btn_nearby);
            imgReload = itemView.findViewById(R.id.img_reload);
            imgAc = itemView.findViewById(R.id.img_ac);
            imgTrips = itemView.findViewById(R.id.img_trips);
            imgGraph = itemView.findViewById(R.id.img_graph);
            imgShare = itemView.findViewById(R.id.img_share);
            imgLocOff = itemView.findViewById(R.id.img_loc_off);
        }
    }

    /**
     * Inflates list_nearestinfo with attachToRoot set to false, because the RecyclerView adds the
     * row to itself.
     */
    @Override
    public BusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_nearestinfo, parent, false);
        return new BusViewHolder(view);
    }

    /**
     * Writes one bus into a recycled holder and reattaches every click listener. Most views are
     * set in both branches of their condition, so a reused row does not keep values from the bus
     * it showed before. The listeners read buses.get(position) at tap time using this bind's
     * position, while updatedBus holds the Layout object itself.
     */
    @Override
    public void onBindViewHolder(final BusViewHolder holder, int position) {
        // The entry time row appears only for a non-null, non-empty entry time, and is hidden otherwise
        // so recycled rows do not show stale text.
        if (buses.get(position).getEntryTime() != null && buses.get(position).getEntryTime().length() > 0 && !buses.get(position).getEntryTime().equals("")) {
            holder.tvEntryTime.setVisibility(View.VISIBLE);
            holder.tvEntryTime.setText("Last Receive:\t" + buses.get(position).getEntryTime());
        } else {
            holder.tvEntryTime.setVisibility(View.GONE);
        }

        // Asks for a search distance, then opens CheckNearestBusActivity centred on this bus's
        // coordinates.
        holder.btnNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A local Dialog, separate from the shared dialog field that the contact flow
                // uses.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.activity_kilometer);
                dialog.setTitle("Kilometer...");
                // Not cancelable, so the back key or an outside tap does not close it; only the
                // two buttons do.
                dialog.setCancelable(false);

                final EditText et_km = dialog.findViewById(R.id.Et_KM);
                final Button btn_ok = dialog.findViewById(R.id.btn_ok);
                Button btn_cancel = dialog.findViewById(R.id.btn_cancel);

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The OK action accepts only a positive whole number that fits an int.
                        // Anything else, such as empty, decimal or too long text, shows the error.
                        if (et_km.getText().toString().trim() != null && et_km.getText().toString().trim().length() > 0 && et_km.getText().toString().trim().matches("[0-9]{1,9}") && Integer.parseInt(et_km.getText().toString().trim()) > 0) {
                            // Reached only when the text passed the checks above. For example,
                            // "25" passes, "0" fails the > 0 test, and "1234567890" fails the
                            // nine-digit pattern, so parseInt is never given a number that
                            // overflows an int.
                            dialog.cancel();
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard opened for et_km, since the dialog has closed and
                            // the next activity is starting.
                            imm.hideSoftInputFromWindow(et_km.getWindowToken(), 0);
                            Intent intent = new Intent(v.getContext(), CheckNearestBusActivity.class);
                            intent.putExtra("COMPANY_ID", (buses.get(position).getCompanyId()));
                            intent.putExtra("LATITUDE", (buses.get(position).getLatitude()));
                            intent.putExtra("LONGITUDE", (buses.get(position).getLongitude()));
                            // The distance is sent as the raw, untrimmed text, so any spaces
                            // around digits that passed the trimmed checks are still included.
                            intent.putExtra("DISTANCEKM", et_km.getText().toString());
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                        } else {
                            et_km.setError("Please, Enter Valid Kilometer !");
                        }
                    }
                });
                dialog.show();

            }
        });

        // The Layout object at this position, held directly; the reload task updates this object,
        // and the trips, share and GPS-off listeners read from it.
        final Layout updatedBus = buses.get(position);

        // Opens PickupActivity with the same extras as the location icon below; the icon is
        // visible only when the bus has a schedule date.
        holder.imgGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), PickupActivity.class);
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
        // companyId is overwritten on every bind, so it always reflects the last row bound.
        // fillBusFromXml reads this shared value; the reload request sends the row's own code.
        companyId = buses.get(position).getCompanyId();
        // Each status icon below chooses its on or off artwork by testing 0 against nonzero, so
        // any nonzero value counts as on. Tooltips are set only from API 26 up.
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
        if (buses.get(position).getIgnitionStatus() == 0) {
            holder.imgAcEngine.setImageResource(R.drawable.icon_diseng);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.setTooltipText(holder.imgAcEngine, context.getString(R.string.engineoffndetail));
            }

        } else {
            holder.imgAcEngine.setImageResource(R.drawable.icon_eng);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.setTooltipText(holder.imgAcEngine, context.getString(R.string.engineondetail));
            }
        }
        // A null location shows "Unknown" with the GPS-off icon; an empty string still counts as
        // present and gets the on icon.
        if (buses.get(position).getLocation() == null) {
            holder.tvLocation.setText("Unknown");
            holder.imgAcLocation.setImageResource(R.drawable.icon_disgps);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.setTooltipText(holder.imgAcLocation, context.getString(R.string.locationoffdetail));
            }
        } else {
            holder.imgAcLocation.setImageResource(R.drawable.icon_gps);
            holder.tvLocation.setText("Location:\t" + buses.get(position).getLocation());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.setTooltipText(holder.imgAcLocation, context.getString(R.string.locationondetail));
            }
        }
        if (String.valueOf(buses.get(position).getSpeed()) == null) {
            holder.tvSpeed.setText("");
        } else {
            holder.tvSpeed.setText("Speed:\t" + buses.get(position).getSpeed());
        }


        if (buses.get(position).getDriverName() == null) {
            holder.tvDriverName.setText("");
        } else if (buses.get(position).getDriverName() != null && buses.get(position).getDriverName().length() > 0) {
            // The value NOT ASSIGN, compared ignoring case, is drawn with a red span that covers
            // the whole label and name.
            if (buses.get(position).getDriverName().equalsIgnoreCase("NOT ASSIGN")) {
                Spannable wordtoSpan = new SpannableString("Driver Name:\t" + buses.get(position).getDriverName());
                wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvDriverName.setText(wordtoSpan);
            } else
                holder.tvDriverName.setText("Driver Name:\t" + buses.get(position).getDriverName());
        }

        if (buses.get(position).getDriverContact() == null) {
            holder.tvDriverContact.setText("");
        } else {
            holder.tvDriverContact.setText("Driver Contact:\t" + buses.get(position).getDriverContact());
        }
        // The graph icon needs a non-empty schedule date; null or empty hides it.
        if (buses.get(position).getScheduleDate() == null || buses.get(position).getScheduleDate().equals("") || buses.get(position).getScheduleDate().length() <= 0) {
            holder.imgGraph.setVisibility(View.GONE);
        } else {
            holder.imgGraph.setVisibility(View.VISIBLE);
        }
        if (buses.get(position).getRouteName() == null) {
            holder.tvRouteName.setText("");
        } else {
            holder.tvRouteName.setText("Route:\t" + buses.get(position).getRouteName());
        }

        // Hidden when there is no idle time, so a recycled row does not show the previous bus's
        // value.
        if (buses.get(position).getLastIdleStatusTime() == null) {
            holder.tvLastStatusTime.setVisibility(View.GONE);
        } else {
            holder.tvLastStatusTime.setVisibility(View.VISIBLE);
            holder.tvLastStatusTime.setText("Last Idle Status Time:\t" + buses.get(position).getLastIdleStatusTime());
        }

        holder.tvOdometer.setText("Odometer: \t" + buses.get(position).getOdometerReading());


        // Tapping the GPS status icon opens MapLocationActivity with the bus's position, route and
        // schedule fields, read from the list at tap time.
        holder.imgAcLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, MapLocationActivity.class);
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


        // Offers the driver's number or numbers in the dial pad; nothing happens when the contact
        // is null or blank.
        holder.tvDriverContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Contact_No = buses.get(position).getDriverContact();

                if (Contact_No != null && !TextUtils.isEmpty(Contact_No.trim())) {
                    // Stored in the shared dialog field so that the row listeners below can cancel
                    // it.
                    dialog = new Dialog(context);
                    dialog.setTitle("Call");
                    dialog.setContentView(R.layout.calldialog);
                    final TextView txtcontactno1 = dialog.findViewById(R.id.txtContactNo1);
                    final TextView txtcontactno2 = dialog.findViewById(R.id.txtContactNo2);
                    final TextView txtcontactno3 = dialog.findViewById(R.id.txtContactNo3);


                    //set onclick event on textview1
                    txtcontactno1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.cancel();
                            // ACTION_DIAL only fills in the dial pad and does not place the call;
                            // a failure to start it is swallowed.
                            try {
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:" + txtcontactno1.getText().toString()));
                                context.startActivity(callIntent);
                            } catch (Exception e) {
                            }
                        }
                    });
                    //set onclick event on textview2
                    txtcontactno2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.cancel();
                            try {
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:" + txtcontactno2.getText().toString()));
                                context.startActivity(callIntent);
                            } catch (Exception e) {
                            }
                        }
                    });
                    //set onclick event on textview3
                    txtcontactno3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.cancel();
                            try {
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:" + txtcontactno3.getText().toString()));
                                context.startActivity(callIntent);
                            } catch (Exception e) {
                            }
                        }
                    });


                    if (Contact_No != null && Contact_No.contains(",")) {
                        // up to three comma-separated numbers, each shown in its own row
                        String[] Splits = Contact_No.split(",");
                        // The array index, not a count of filled rows, chooses the view. For
                        // example, "111,222,333,444" fills all three rows and drops the fourth,
                        // while "111,,333" leaves row two untouched and puts 333 in row three.
                        for (int i = 0; i < Splits.length; i++) {
                            if (Splits[i] != null && Splits[i].length() > 0) {
                                if (i == 0) {
                                    txtcontactno1.setText(Splits[i]);
                                    txtcontactno1.setVisibility(View.VISIBLE);

                                } else if (i == 1) {
                                    txtcontactno2.setText(Splits[i]);
                                    txtcontactno2.setVisibility(View.VISIBLE);

                                } else if (i == 2) {
                                    txtcontactno3.setText(Splits[i]);
                                    txtcontactno3.setVisibility(View.VISIBLE);

                                }
                            }
                        }

                        // The dialog is shown only in this comma branch.
                        dialog.show();

                    } else {
                        // a single number is dialed directly without showing the dialog
                        final Pattern CONTACT_PATTERN = Pattern.compile("([0-9])");
                        // find succeeds when the text contains at least one digit anywhere, so
                        // "N/A" does nothing, while text with any digit is passed whole to the
                        // dial pad.
                        Matcher m = CONTACT_PATTERN.matcher(Contact_No);
                        if (m.find()) {
                            // txtcontactno1 is filled here only as the source of the tel: number;
                            // the dialog that holds it is not shown in this branch.
                            txtcontactno1.setVisibility(View.VISIBLE);
                            txtcontactno1.setText(Contact_No);
                            try {
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:" + txtcontactno1.getText().toString()));
                                context.startActivity(callIntent);
                            } catch (Exception e) {
                            }
                        }
                    }
                }

            }
        });


        //refresh asynctask
        holder.imgReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog is shown before the task starts and is dismissed in
                // onPostExecute; an exception while showing it is ignored and the request still
                // goes out.
                try {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Reloading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                }
                // The company code and the bus ID both come from this row's own Layout object.
                new BusLocationTask("Get_VehicleLastLocation_ByID", updatedBus, holder.imgBattery, holder.imgAcEngine, holder.imgAcLocation).execute("Get_VehicleLastLocation_ByID", requestBuilder.vehicleLastLocationById(updatedBus.getCompanyId(), updatedBus.getBusId()));
            }
        });


        // BusID is sent as a String here, while the other screens receive the numeric fields
        // unchanged.
        holder.imgTrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TrackAndTripActivity.class);
                intent.putExtra("BusNo", updatedBus.getBusNo());
                intent.putExtra("BusID", String.valueOf(updatedBus.getBusId()));
                context.startActivity(intent);
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a latitude above zero is shared; at 0 or below, the tap does nothing.
                if (updatedBus.getLatitude() > 0) {
                    try {
                        // The link is a maps query of latitude,longitude, sent as the share text,
                        // with the bus number and location as the subject.
                        final String mapuri = "http://maps.google.com/maps?q=" + updatedBus.getLatitude() + "," + updatedBus.getLongitude() + "&iwloc=J&hl=es";
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, updatedBus.getBusNo() + "\n" + updatedBus.getLocation());
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mapuri);
                        context.startActivity(Intent.createChooser(sharingIntent, "Share Via"));
                    } catch (Exception e) {
                    }
                }
            }
        });

        // The GPS-off report icon appears only for vehicle status 3.
        if (updatedBus.getVehicleStatus() == 3) {
            holder.imgLocOff.setVisibility(View.VISIBLE);
        } else {
            holder.imgLocOff.setVisibility(View.GONE);
        }
        holder.imgLocOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A second tap within 1000 ms of the last accepted one is ignored. For
                    // example, taps at 5000, 5600 and 6100 ms are accepted, dropped and accepted,
                    // so a quick double tap opens one confirmation dialog.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception e) {
                }

                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("GPS Off Report");
                    builder.setMessage("Are You Sure Want to report of this bus " + updatedBus.getBusNo() + " GPS as a off or Not Working?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The report uses the one-argument task constructor, so bus stays
                            // null; onPostExecute takes the GPS-off branch, which does not read
                            // it.
                            try {
                                progressDialog = new ProgressDialog(context);
                                progressDialog.setMessage("Loading...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            } catch (Exception e) {
                            }
                            // The builder escapes every value for the SOAP XML body.
                            new BusLocationTask("IGPS_GPSOffReporting").execute("IGPS_GPSOffReporting", requestBuilder.gpsOffReporting(String.valueOf(updatedBus.getCompanyId()), session.getCompanyName(), String.valueOf(session.getBranchUserId()), session.getUserName(), String.valueOf(session.getBranchId()), session.getBranchName(), "iGPS", session.getVersionName(), String.valueOf(session.getVersionCode()), session.getAndroidId(), String.valueOf(updatedBus.getBusId()), updatedBus.getBusNo(), updatedBus.getLocation(), updatedBus.getEntryTime(), updatedBus.getDriverName(), updatedBus.getDriverContact(), updatedBus.getRouteName()));
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                }

            }
        });
        // Animation errors are swallowed so they cannot interrupt the bind after all of the data
        // has been set.
        try {
            animateItem(holder.itemView, position);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the live list, so the count follows whatever the caller's list holds when the
     * RecyclerView asks.
     */
    @Override
    public int getItemCount() {
        return buses.size();
    }


    /**
     * Runs one SOAP request off the main thread and handles the reply back on it. execute must get
     * two strings, the method name and the request body. action picks the reply branch, and bus is
     * the row object that a reload fills.
     */
    class BusLocationTask extends AsyncTask<String, Void, String> {

        String action;
        Layout bus;

        public BusLocationTask(String action) {
            this.action = action;
        }

        BusLocationTask(String action, Layout bus, ImageView img_bus, ImageView img_ac_engine, ImageView img_aclocation) {
            this.action = action;
            this.bus = bus;
        }

        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the method name and strings[1] the body; both callers pass the same
            // name here as they pass to action.
            return webClient.sendSoapRequest(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String result) {

            // A null or empty reply to either request counts as a network failure: it closes the
            // progress dialog and opens InternetErrorActivity instead of parsing.
            if (TextUtils.isEmpty(result)) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                Intent intent = new Intent(context, InternetErrorActivity.class);
                context.startActivity(intent);
            } else if (action.equals("IGPS_GPSOffReporting")) {
                // Cleared before parsing, so a reply without the result tag is read as a failure
                // rather than reusing an earlier report's value.
                gpsOffResult = "";
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                parseGpsOffResult(result, "IGPS_GPSOffReportingResponse");
                String message;

                // Only a result equal to true, ignoring case, counts as success; an empty result,
                // false or any other text reports failure.
                if (TextUtils.isEmpty(gpsOffResult)) {
                    message = "GPS Off / Not Working request failed to submit";
                } else if (gpsOffResult.equalsIgnoreCase("true")) {
                    message = "GPS Off / Not Working request sucessfully submitted";
                } else {
                    message = "GPS Off / Not Working request failed to submit";
                }

                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("GPS Off Report");
                    builder.setMessage(message);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else if (action.equals("Get_VehicleLastLocation_ByID")) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                // Writes into the same Layout that buses holds, then redraws all rows, so the
                // reloaded values appear when that row is bound again.
                fillBusFromXml(result, "LastBusLocation", bus);
                notifyDataSetChanged();
            }
        }
    }
}
