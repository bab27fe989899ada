/*
 * Fetches one vehicle's trips and route summary for the current day from a SOAP service and shows
 * them on screen. onCreate reads the vehicle extras, shows a progress dialog and starts a
 * TripFetchTask, and the refresh button repeats the same request. The task sends the request off
 * the UI thread, then on the UI thread dismisses the dialog and runs parseTrips and parseSummary
 * over the same XML reply. Those parsers fill shared fields (trips, endTime, distance, haltTime,
 * movingTime) that are read straight afterwards to fill the text views and bind a TripAdapter.
 * Tapping a row with usable coordinates opens ShowBusOnMapTrackTripsActivity.
 */
package com.galnofen.igps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TripAdapter;
import app.model.Book;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import com.galnofen.igps.R;
import com.galnofen.igps.base.BaseActivity;
import com.galnofen.igps.util.CrashHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TrackAndTripActivity extends BaseActivity {

    /**
     * Separate BaseActivity instance used only as a holder for the refresh and back buttons looked
     * up from this activity's layout.
     */
    private final BaseActivity header = new BaseActivity();

    private SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    /**
     * Shared by onCreate, the refresh listener and TripFetchTask; each fetch stores a new dialog
     * here, and the task dismisses whichever dialog is current when it finishes.
     */
    private ProgressDialog progressDialog13;

    private AppPreferences session;
    private SoapClient soapClient = new SoapClient();


    private TextView totalRunView, endTimeView;

    private Bundle extras;
    /**
     * busId, busNo and date come from onCreate; the other four are written by parseSummary and
     * read in onPostExecute.
     */
    private String busNo, busId, date, endTime, movingTime, distance, haltTime;
    private RecyclerView tripRecycler;
    private TripAdapter adapter;

    private TextView busNumberView, idleTimeView, runTimeView;
    private List<Book> trips;


    // ================= SUMMARY PARSER =================
    private void parseSummary(String xml, String tagName) {
        // When the reply does not parse, doc is null, the list stays null and no field is touched.
        Document doc = soapClient.parseXml(xml);
        NodeList stopList = doc != null ? doc.getElementsByTagName(tagName) : null;

        if (stopList != null && stopList.getLength() > 0) {

            // NodeList.item returns null for an index past the end, so the null check below skips
            // that entry rather than casting it.
            for (int i = 0; i <= stopList.getLength(); i++) {

                Element e = (Element) stopList.item(i);
                if (e == null) continue;
                try {
                    // Each lookup has its own try, so a missing tag leaves only that field at its
                    // earlier value and the other fields still update. With several matching
                    // elements, the last one's values win.
                    endTime = e.getElementsByTagName("EndTime").item(0).getTextContent();
                } catch (Exception ex) {
                }
                try {
                    distance = e
                            .getElementsByTagName("Distance")
                            .item(0).getTextContent();
                } catch (Exception ex) {
                }
                try {
                    haltTime = e.getElementsByTagName("HaltTime").item(0).getTextContent();
                } catch (Exception ex) {
                }
                try {
                    movingTime = e.getElementsByTagName("MovingTime").item(0).getTextContent();
                } catch (Exception ex) {
                }


            }
        }

    }

    // ================= XML PARSER =================
    private void parseTrips(String xml, String keyToCheck) {
        Document doc = soapClient.parseXml(xml);
        NodeList stopList = doc != null ? doc.getElementsByTagName(keyToCheck) : null;


        // A new list is built on every parse, so a refresh replaces the rows rather than appending
        // to them.
        trips = new ArrayList<>();

        // placeholder idle entry at index 0
        Book b = new Book();
        b.setFromTime("00:00:00");
        b.setToTime("-");
        b.setDuration("00:00:00");
        b.ignoreDiffSecond("-");
        b.setDistance("-");
        b.setVehicleStatus("idle");
        trips.add(b);


        if (stopList != null) {
            if (stopList != null && stopList.getLength() > 0) {

                // Rows are added in document order after the placeholder, so reply element k ends
                // up at list index k+1.
                for (int i = 0; i <= stopList.getLength(); i++) {

                    Element e = (Element) stopList.item(i);
                    if (e == null) continue;
                    Book book = new Book();

                    try {
                        book.setFromTime(e.getElementsByTagName("FromTime").item(0).getTextContent());
                    } catch (Exception ex) {
                    }

                    try {
                        book.setToTime(e.getElementsByTagName("ToTime").item(0).getTextContent());
                    } catch (Exception ex) {
                    }

                    try {
                        book.setDuration(e.getElementsByTagName("Duration").item(0).getTextContent());
                    } catch (Exception ex) {
                    }

                    try {
                        book.ignoreDiffSecond(e.getElementsByTagName("DiffSecond").item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                    try {
                        book.setDistance(e.getElementsByTagName("Distance").item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                    try {
                        book.setVehicleStatus(e.getElementsByTagName("VehicleStatus").item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                    try {
                        // Coordinates are kept as the raw text from the reply; they are parsed to
                        // numbers only when a row is tapped.
                        book.setLatitude(e.getElementsByTagName("LD_Latitude").item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                    try {
                        book.setLongitude(e.getElementsByTagName("LD_Longitude").item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                    try {
                        book.setAddress(e.getElementsByTagName("LD_Address").item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    trips.add(book);
                }
            }

        }

    }


    // ================= LIFECYCLE =================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The activity layout is inflated into the contentWrapper container that BaseActivity
        // provides, not set as the whole content view.
        inflater.inflate(R.layout.activity_track_and_trip, contentWrapper, true);

        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // CrashHandler from this point on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "TrackAndTripActivity"));


        session = new AppPreferences(this);
        header.refreshButton = findViewById(R.id.btn_refresh);
        header.refreshButton.setVisibility(View.VISIBLE);
        header.backButton = findViewById(R.id.back_btn);
        header.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        extras = getIntent().getExtras();
        if (extras != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            busId = extras.getString("BusID");
            busNo = extras.getString("BusNo");
            // The date is today's date in a "yyyy-MM-dd" pattern and is set only when extras
            // exist. Without extras, busId and date stay null and are still passed to the request
            // builder.
            date = sdf.format(new Date());
        }

        endTimeView = findViewById(R.id.txt_end_time);
        totalRunView = findViewById(R.id.txt_total_run);


        busNumberView = findViewById(R.id.txt_bus_number);


        tripRecycler = findViewById(R.id.recycler_trips);

        tripRecycler.setLayoutManager(new LinearLayoutManager(this));

        busNumberView.setText(busNo);
        idleTimeView = findViewById(R.id.txt_total_idle_time);
        runTimeView = findViewById(R.id.txt_total_run_time);


        try {
            // The dialog cannot be cancelled, so it stays on screen until onPostExecute dismisses
            // it.
            progressDialog13 = new ProgressDialog(TrackAndTripActivity.this);
            progressDialog13.setMessage("Getting Trips.....");
            progressDialog13.setCancelable(false);
            progressDialog13.setIndeterminate(true);
            progressDialog13.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The method name is passed twice: once as the task name checked in onPostExecute, and
        // once as params[0] for the SOAP call.
        new TripFetchTask("IGPS_GetVehicleTrackTrip")
                .execute("IGPS_GetVehicleTrackTrip", requestBuilder.vehicleTrackTrip(
                        session.getCompanyId(), date, busId));


        // Refresh repeats the initial fetch with the date fixed in onCreate, so it asks for the
        // same day even if the calendar day has changed.
        header.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    progressDialog13 = new ProgressDialog(TrackAndTripActivity.this);
                    progressDialog13.setMessage("Getting Trips.....");
                    progressDialog13.setCancelable(false);
                    progressDialog13.setIndeterminate(true);
                    progressDialog13.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new TripFetchTask("IGPS_GetVehicleTrackTrip")
                        .execute("IGPS_GetVehicleTrackTrip", requestBuilder.vehicleTrackTrip(
                                session.getCompanyId(), date, busId));
            }
        });
    }

    /**
     * Input params are the SOAP method name and the request body. The String result is the raw
     * reply text, or empty on failure.
     */
    class TripFetchTask extends AsyncTask<String, String, String> {

        private final String taskName;

        TripFetchTask(String taskName) {
            this.taskName = taskName;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread, so it must not touch views; all UI work waits for
            // onPostExecute.
            return soapClient.sendSoapRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {


            // An empty or null reply only closes the dialog, so the views keep whatever an earlier
            // fetch showed.
            if (TextUtils.isEmpty(result)) {

                try {
                    progressDialog13.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Only this task name is handled. A reply for any other name leaves the dialog
                // open.
                if (taskName.equals("IGPS_GetVehicleTrackTrip")) {

                    try {
                        progressDialog13.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // parseTrips and parseSummary must both run before the views below are set,
                    // because those views read the fields the parsers just filled.
                    parseTrips(result, "BusTrip");
                    parseSummary(result, "BusTrack");// parse summary


                    // Distance is shown twice: on its own here, and in brackets after the moving
                    // time. For example, movingTime "02:10:00" and distance "35" give "02:10:00
                    // (35 KM)".
                    totalRunView.setText(distance + " KM");
                    endTimeView.setText(endTime);
                    runTimeView.setText(movingTime + "  (" + distance + " KM)");
                    idleTimeView.setText(haltTime);

                    //after fetch data then
                    if (trips != null && trips.size() > 0) {
                        // parseTrips always adds the placeholder row, so after a non-empty reply
                        // the list has at least one entry and an adapter is always bound.
                        adapter = new TripAdapter(TrackAndTripActivity.this, trips, new TripAdapter.TripClickListener() {

                            @Override
                            public void onItemClick(Book b, ImageView img) {

                                // Only rows with both coordinates numeric and positive open the
                                // map; others, such as the placeholder row with no coordinates,
                                // show a toast.
                                double longitude = 0, latitude = 0;
                                // If the longitude fails to parse, the latitude is not parsed
                                // either and both stay 0, so the toast branch is taken.
                                try {
                                    longitude = Double.parseDouble(b.getLongitude());
                                    latitude = Double.parseDouble(b.getLatitude());
                                } catch (Exception e) {
                                }
                                // Values such as "12.97" and "77.59" open the map. "0", negative
                                // values or unparsable text leave a number at or below zero and
                                // show the toast.
                                if (b.getLongitude() != null && b.getLatitude() != null && !b.getLongitude().equals("") && !b.getLatitude().equals("") && longitude > 0.0 && latitude > 0.0) {
                                    Intent intent = new Intent(TrackAndTripActivity.this, ShowBusOnMapTrackTripsActivity.class);
                                    intent.putExtra("longitude", b.getLongitude());
                                    intent.putExtra("latitude", b.getLatitude());
                                    intent.putExtra("location", b.getAddress());
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(TrackAndTripActivity.this, "Location Not Available", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // A new adapter is set on each successful fetch, replacing the previous
                        // one and its list.
                        tripRecycler.setAdapter(adapter);
                    }

                }

            }
        }
    }


}
