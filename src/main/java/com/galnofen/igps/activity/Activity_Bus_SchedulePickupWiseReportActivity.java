/*
 * Lists the route pickup schedules of one day for the company and branch stored in the session,
 * and opens the running details of a bus picked from that list. onCreate sets today as the default
 * day and loads it at once; the date text opens a picker that changes the day, and the load button
 * queries again. loadSchedules shows a blocking dialog and sends the SOAP request on
 * ScheduleReportTask. Its onPostExecute closes the dialog, then opens InternetErrorActivity, fills
 * the RecyclerView from the "Table" rows, or shows a no-data alert. Tapping a row starts
 * Activity_Bus_Running_Details with Is_From 1, the day's window, and the row's bus id and number.
 */
package com.galnofen.igps.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ScheduleAdapter;
import app.model.Booking;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import com.galnofen.igps.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Activity_Bus_SchedulePickupWiseReportActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private List<Booking> scheduleList;
    private ScheduleAdapter scheduleAdapter;
    private ProgressDialog progressDialog;
    private AppPreferences sessionManager;
    private Button loadButton;
    private TextView dateText;
    private ImageButton backButton;

    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final SoapClient xmlService = new SoapClient();
    /**
     * Start and end of the chosen day as "yyyy-MM-dd HH:mm:ss" text; only startDateTime goes into
     * the request, and both are passed on as From_Date and To_Date.
     */
    private String startDateTime, endDateTime;
    private  int companyId, branchId, branchUserId;

    /**
     * Kept as a field so that onDateSet can read the dialog's own picker.
     */
    private DatePickerDialog datePicker = null;
    /**
     * apiDateFormat writes the request dates, reverseDateFormat (month first) parses the picked
     * date, and displayDateFormat (day first) writes the date text.
     */
    private SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SimpleDateFormat reverseDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_schedule_pickup_wise_report);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dateText = (TextView) findViewById(R.id.txt_from_date);
        loadButton = (Button) findViewById(R.id.btn_load_chart);
        recyclerView = (RecyclerView) findViewById(R.id.rv_pickup_wise_report);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        sessionManager = new AppPreferences(this);

        // Read once in onCreate; every later load reuses these values.
        companyId = sessionManager.getCompanyId();
        // The branch user id and the branch id from the session go to BUM_BranchUserID and
        // BM_BranchID of the request.
        branchId = sessionManager.getBranchId();
        branchUserId = sessionManager.getBranchUserId();

        // Starts empty, so the list is not null before the first reply.
        scheduleList = new ArrayList<>();

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

// === Displaying Date Picker === //
                Calendar cal = Calendar.getInstance();

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                try {

                    // The picker opens on today's date, taken from the Calendar read above.
                    datePicker = new DatePickerDialog(Activity_Bus_SchedulePickupWiseReportActivity.this, R.style.DateDialogTheme, new DatePickerDialog.OnDateSetListener() {
                        @SuppressLint("SimpleDateFormat")
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // monthOfYear is zero-based, so 1 is added: picking 5 March 2024 gives
                            // "3-5-2024 ". The MM-dd-yyyy pattern still parses this, because
                            // parsing accepts one-digit fields and stops before the trailing
                            // space.
                            String pickedDate = ((monthOfYear + 1) + "-" + dayOfMonth + "-" + year) + " ";

                            try {

                                Date date = reverseDateFormat.parse(pickedDate);

                                // The same day shown day first, for example "05-03-2024".
                                String displayDate = displayDateFormat.format(date);

                                String selectedDate = reverseDateFormat.format(new Date(datePicker.getDatePicker().getMinDate()));

                                reverseDateFormat.parse(selectedDate);

                                selectedDate = reverseDateFormat.format(new Date(datePicker.getDatePicker().getMaxDate()));

                                reverseDateFormat.parse(selectedDate);

                                // The chosen day becomes a full-day window, e.g. 2024-01-05
                                // 00:00:00 to 2024-01-05 23:59:59.
                                startDateTime = apiDateFormat.format(date) + " " + "00:00:00";

                                endDateTime = apiDateFormat.format(date) + " " + "23:59:59";

                                // Picking a date only updates the window and the text; no request
                                // is sent until the load button is pressed.
                                dateText.setText(displayDate);

                            } catch (ParseException e) {

//				Ignore the error
                            }
                        }
                    }, year, month, day);

                    datePicker.show();

                } catch (Exception e) {
//				Ignore the error
                }
            }
        });

//		Display Todays Date Time

        try {
            // Today is set as the default window before the first loadSchedules call, which would
            // otherwise send a null start date.
            Date date = new Date();

            String displayDate = displayDateFormat.format(date);

            startDateTime = apiDateFormat.format(date) + " " + "00:00:00";

            endDateTime = apiDateFormat.format(date) + " " + "23:59:59";

            dateText.setText(displayDate);

        } catch (Exception e) {
//		Ignore the error
        }

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
// === Load Schedules === //
                loadSchedules();
            }
        });

        // The first load runs right away, for today.
        loadSchedules();
    }

    /**
     * Static with a WeakReference, so a pending request does not keep a closed activity in memory.
     */
    private static class ScheduleReportTask extends AsyncTask<String, Void, String> {

        private final String taskName;
        private final WeakReference<Activity_Bus_SchedulePickupWiseReportActivity> activityRef;

        public ScheduleReportTask(String taskName, Activity_Bus_SchedulePickupWiseReportActivity activity) {
            this.taskName = taskName;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {

            // Index 0 is the SOAP method and index 1 the body, in the order loadSchedules passes
            // them.
            String method = params[0], body = params[1];

            Activity_Bus_SchedulePickupWiseReportActivity activity = activityRef.get();
            if (activity == null) {
                // If the activity is gone, no request is made.
                return "";
            }
            return activity.xmlService.sendSoapRequest(method, body);
        }

        @Override
        protected void onPostExecute(String result) {

            Activity_Bus_SchedulePickupWiseReportActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Only this task name is handled; any other name is ignored.
            if (taskName.equals("IGPS_GPSRoutePickUpSchedule")) {
                // A null or empty result means the request failed; the dialog is closed in both
                // branches before the result is used.
                if (TextUtils.isEmpty(result)) {

                    try {
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                    } catch (Exception e) {
//		Ignore the error
                    }

                    activity.startActivity(new Intent(activity, InternetErrorActivity.class));

                } else {

                    try {
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                    } catch (Exception e) {
//		Ignore the error
                    }
                    // Replaces scheduleList with the rows of the new reply before the count check.
                    activity.parseScheduleRecords(result, "Table");

                    if (activity.scheduleList != null && activity.scheduleList.size() > 0) {

                        // A new adapter is made on every load, so the list shows only the latest
                        // reply.
                        activity.scheduleAdapter = new ScheduleAdapter(activity, activity.scheduleList, new ScheduleAdapter.ScheduleClickListener() {

                            @Override
                            public void onItemClick(Booking booking, int position) {

// === Start Activity for Bus Running Details === //
                                Intent intent = new Intent(activity, Activity_Bus_Running_Details.class);
                                // Is_From 1 tells the details screen to show a single map tab
                                // titled with Bus_No.
                                intent.putExtra("Is_From", 1);
                                // The window passed on is read at tap time, so it can differ from
                                // the loaded day if a new date was picked without reloading.
                                intent.putExtra("From_Date", activity.startDateTime);
                                intent.putExtra("To_Date", activity.endDateTime);
                                intent.putExtra("Bus_Id", booking.getBusId());
                                intent.putExtra("Bus_No", booking.getBusNo());
                                activity.startActivity(intent);
                            }
                        });

                        activity.recyclerView.setAdapter(activity.scheduleAdapter);

                    } else {

                        // Clearing the adapter removes the rows of an earlier load.
                        activity.recyclerView.setAdapter(null);

// === Showing Alert Dialog === //
                        if (activity != null && !activity.isFinishing()) {

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setTitle("Schedule Pickup Wise ReportS");
                            alertDialogBuilder.setMessage("No data available !!!");
                            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();

                            alertDialog.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call builds a new list; a row with a missing tag, or with non-numeric BM_BusID or
     * ChartStatus, still yields a Booking and only that field is skipped.
     */
    private void parseScheduleRecords(String result, String rootElement) {

        scheduleList = new ArrayList<>();
        Booking scheduleBooking;

        Document doc = xmlService.parseXml(result);

        if (doc != null) {

            NodeList nl = doc.getElementsByTagName(rootElement);
            if (nl != null) {

                if (nl.getLength() > 0) {

                    for (int i = 0; i < nl.getLength(); i++) {

                        Element e = (Element) nl.item(i);
                        if (e != null) {

                            scheduleBooking = new Booking();

                            try {
                                scheduleBooking.setScheduleId(e.getElementsByTagName("BS_ScheduleID").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                scheduleBooking.setRouteTimeId(e.getElementsByTagName("RT_RouteTimeID").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                scheduleBooking.setRouteName(e.getElementsByTagName("RT_RouteName").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                scheduleBooking.setRouteTime(e.getElementsByTagName("ROuteTime").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                scheduleBooking.setRouteId(e.getElementsByTagName("RM_RouteID").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                scheduleBooking.setBusNo(e.getElementsByTagName("BM_BusNo").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                scheduleBooking.ignoreCreatedDate(e.getElementsByTagName("BS_CreatedDate").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                scheduleBooking.ignoreFlag(e.getElementsByTagName("GRU_CreateDate").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                // The bus id is parsed to int because the details screen reads
                                // Bus_Id with getInt.
                                scheduleBooking.setBusId(Integer.parseInt(e.getElementsByTagName("BM_BusID").item(0).getTextContent()));
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                scheduleBooking.ignoreChartStatus(Integer.parseInt(e.getElementsByTagName("ChartStatus").item(0).getTextContent()));
                            } catch (Exception e1) {
//		Ignore the error
                            }

                            scheduleList.add(scheduleBooking);
                        }
                    }
                }
            }
        }
    }

    private void loadSchedules() {

        try {
            // The dialog is not cancelable, so only onPostExecute closes it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
//		Ignore the error
        }

        // Only the start of the window is sent; the day reaches the request through startDateTime.
        String soapBody = requestBuilder.routePickUpSchedule(startDateTime, companyId, branchUserId, branchId);
        // Runs on the thread pool rather than in the serial AsyncTask queue.
        new ScheduleReportTask("IGPS_GPSRoutePickUpSchedule", this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "IGPS_GPSRoutePickUpSchedule", soapBody);
    }
}
