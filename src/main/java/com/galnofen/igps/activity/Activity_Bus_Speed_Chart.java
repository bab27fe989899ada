/*
 * Lets the user pick a bus and a from/to date-time window shorter than 24 hours, then requests
 * speed samples over SOAP and draws them as a line chart. onCreate reads the company, branch and
 * user ids from preferences and starts a FetchTask for the bus list; its reply goes through
 * parseBuses into busIds/busNumbers and the suggestion list. Each date picker chains into a time
 * picker that writes both the displayed text, which isRangeValid checks, and the
 * fromDateTime/toDateTime strings sent to the server. The load button resolves the typed bus into
 * selectedBusId, validates the inputs, and starts a second FetchTask whose reply flows through
 * onSpeedDataLoaded, parseSpeedData and setupChart. Both requests share one progressDialog field,
 * which is shown before each request and dismissed when its result is handled.
 */
package com.galnofen.igps.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.BusSuggestionAdapter;
import app.model.Badge;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.galnofen.igps.R;
import com.galnofen.igps.util.ChartMarkerView;
import com.galnofen.igps.util.CrashHandler;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the view references, the bus lookup arrays and the parallel speed-sample arrays. The
 * network call runs off the main thread through FetchTask, but every result is applied back on the
 * main thread in onPostExecute.
 */
public class Activity_Bus_Speed_Chart extends AppCompatActivity {

    private final SimpleDateFormat geofenceDayStartTime = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.getDefault());
    private final SimpleDateFormat geofenceFullDateTime = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final SoapClient xmlClient = new SoapClient();

    /**
     * Request-side range bounds, built in two steps. The date callback sets them to "yyyy-MM-dd",
     * then the time callback appends " HH:mm:00". For example, picking 14:07 appends " 14:07:00".
     * The date must therefore be picked before the time, which the picker chaining guarantees.
     */
    private String fromDateTime;
    private String toDateTime;
    /**
     * Twelve-hour display text for the chosen times, such as "02:07 PM". It is appended to the
     * dd-MM-yyyy date in the from/to views.
     */
    private String fromTimeText;
    private String toTimeText;

    private LineChart speedChart;

    /**
     * Parallel arrays with one slot per Table element of the speed reply. Slot i of minuteValues
     * labels x position i, and speeds[i] is its y value. A row whose SpeedVal fails to parse keeps
     * 0.0.
     */
    private String[] hourValues;
    private String[] minuteValues;
    private double[] speeds;
    private String[] deviceTimes;

    /**
     * Zero means no bus is resolved. resolveSelectedBus resets it on every load click, and the
     * load goes ahead only when it is above zero.
     */
    private int selectedBusId = 0;
    private int companyId;
    private int branchId;
    private int userId;
    /**
     * Parallel arrays filled by parseBuses from the BUSNo elements. Each number is stored
     * upper-cased, and resolveSelectedBus maps a number back to the id at the same index.
     */
    private int[] busIds;
    private String[] busNumbers;

    private BusSuggestionAdapter busAdapter;
    /**
     * allBuses receives the buses from the first non-empty list reply. filteredBuses is the list
     * handed to the suggestion adapter, and filterBuses rebuilds it in place instead of replacing
     * it.
     */
    private List<Badge> allBuses;
    private List<Badge> filteredBuses;

    private TextView fromDateView;
    private TextView toDateView;
    private AutoCompleteTextView busNumberInput;
    private Button loadButton;
    private ProgressDialog progressDialog;
    private DatePickerDialog datePicker = null;
    private AppPreferences session;
    private ImageButton clearButton;
    private LinearLayout headerLayout;
    /**
     * elapsedRealtime of the last accepted load click. A click less than 1000 ms after it is
     * dropped before any validation runs.
     */
    private long lastClickTime = 0L;
    /**
     * Formats shared by the to-date callback: month-first to parse the picker's string, day-first
     * for display, and year-first for the request.
     */
    private SimpleDateFormat monthFirstDate = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
    private SimpleDateFormat dayFirstDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    private SimpleDateFormat yearFirstDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Counts the rows whose SpeedVal parsed as a number. onSpeedDataLoaded resets it for each
     * reply and draws the chart only when it is above zero.
     */
    private int validSampleCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_speed_chart);

        // setDefaultUncaughtExceptionHandler is process-wide, so this handler receives uncaught
        // exceptions from every thread, not only from this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "Activity_Bus_Speed_Chart"));

        filteredBuses = new ArrayList<>();
        allBuses = new ArrayList<>();

        // The ids are read once here for the bus-list request; fetchSpeedData reads the company id
        // again from the session.
        session = new AppPreferences(this);
        companyId = session.getCompanyId();
        branchId = session.getBranchId();
        userId = session.getBranchUserId();

        fromDateView = (TextView) findViewById(R.id.txt_from_date);
        toDateView = (TextView) findViewById(R.id.txt_to_date);
        busNumberInput = (AutoCompleteTextView) findViewById(R.id.actv_bus_num);
        loadButton = (Button) findViewById(R.id.btn_load_chart);
        clearButton = (ImageButton) findViewById(R.id.img_clear);
        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        speedChart = (LineChart) findViewById(R.id.lineChart);

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Activity_Bus_Speed_Chart.this.busNumberInput.setText("");
            }
        });

        loadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Debounce: a second tap within one second of an accepted tap returns before
                    // any request is started.
                    if (SystemClock.elapsedRealtime() - Activity_Bus_Speed_Chart.this.lastClickTime < 1000) {
                        return;
                    }
                    Activity_Bus_Speed_Chart.this.lastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception e) {
                }
                // The typed text is resolved first, so the bus check below sees a selectedBusId
                // that matches the current input.
                Activity_Bus_Speed_Chart.this.resolveSelectedBus();
                // The checks run in a fixed order: from date, to date, range length and then bus.
                // Only the first failing check shows its toast, and the request is sent only when
                // all of them pass.
                if (TextUtils.isEmpty(Activity_Bus_Speed_Chart.this.fromDateView.getText().toString().trim())) {
                    Toast.makeText(Activity_Bus_Speed_Chart.this, "Select valid from date", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(Activity_Bus_Speed_Chart.this.toDateView.getText().toString().trim())) {
                    Toast.makeText(Activity_Bus_Speed_Chart.this, "Select valid to date", Toast.LENGTH_SHORT).show();
                } else if (!Activity_Bus_Speed_Chart.this.isRangeValid()) {
                    Toast.makeText(Activity_Bus_Speed_Chart.this, "Can't load data more than 24 hours", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(Activity_Bus_Speed_Chart.this.busNumberInput.getText().toString().trim()) || Activity_Bus_Speed_Chart.this.selectedBusId <= 0) {
                    Toast toast = Toast.makeText(Activity_Bus_Speed_Chart.this, "Type valid bus no", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Activity_Bus_Speed_Chart.this.fetchSpeedData();
                }
            }
        });

        ((ImageButton) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity_Bus_Speed_Chart.this.finish();
            }
        });

        // Started after the views are bound, because the reply attaches the adapter to
        // busNumberInput.
        loadBusList();

        busNumberInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // filterBuses is called only for non-empty text, so its empty-query branch is not
            // reached from this listener.
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!TextUtils.isEmpty(Activity_Bus_Speed_Chart.this.busNumberInput.getText().toString())) {
                    Activity_Bus_Speed_Chart.this.filterBuses(Activity_Bus_Speed_Chart.this.busNumberInput.getText().toString());
                }
            }
        });

        busNumberInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Picking a suggestion only hides the keyboard. The bus id is resolved from the text
            // later, when Load is tapped.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ((InputMethodManager) Activity_Bus_Speed_Chart.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(Activity_Bus_Speed_Chart.this.busNumberInput.getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        });

        fromDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar instance = Calendar.getInstance();
                // Today's YEAR, MONTH (zero-based) and DAY_OF_MONTH are the picker's starting date.
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH);
                int dayOfMonth = instance.get(Calendar.DAY_OF_MONTH);
                try {
                    // The picker opens on today's date. Its callback converts the chosen date,
                    // sets fromDateTime and then opens the time picker.
                    Activity_Bus_Speed_Chart.this.datePicker = new DatePickerDialog(Activity_Bus_Speed_Chart.this, R.style.DateDialogTheme, new DatePickerDialog.OnDateSetListener() {
                        @SuppressLint("SimpleDateFormat")
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // The picker's month is zero-based, so month 2 and day 5 give "3-5-"
                            // plus the year. The MM-dd-yyyy parse accepts single digits, and
                            // dd-MM-yyyy then displays "05-03-" plus the year.
                            String dateString = (month + 1) + "-" + day + "-" + year + " ";
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
                            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                            String formatted = "";
                            try {
                                Date parse2 = simpleDateFormat.parse(dateString);
                                formatted = simpleDateFormat2.format(parse2);
                                simpleDateFormat.parse(simpleDateFormat.format(new Date(Activity_Bus_Speed_Chart.this.datePicker.getDatePicker().getMinDate())));
                                simpleDateFormat.parse(simpleDateFormat.format(new Date(Activity_Bus_Speed_Chart.this.datePicker.getDatePicker().getMaxDate())));
                                Activity_Bus_Speed_Chart.this.fromDateTime = Activity_Bus_Speed_Chart.this.yearFirstDateFormat.format(parse2);
                            } catch (ParseException ignored) {
                            }
                            // The time picker opens even when the parse failed. In that case
                            // formatted is still empty and the view shows only the time.
                            Activity_Bus_Speed_Chart.this.showFromTimePicker(formatted);
                        }
                    }, year, month, dayOfMonth);
                    // Only the last three days can be picked
                    long timeMillis = new Date().getTime() - 259200000;
                    Activity_Bus_Speed_Chart.this.datePicker.getDatePicker().setMinDate(timeMillis);
                    Activity_Bus_Speed_Chart.this.datePicker.getDatePicker().setMaxDate(new Date().getTime());
                    Activity_Bus_Speed_Chart.this.datePicker.show();
                } catch (Exception ignored) {
                }
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar instance = Calendar.getInstance();
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH);
                int dayOfMonth = instance.get(Calendar.DAY_OF_MONTH);
                try {
                    // Same flow as the from date, but it uses the shared format fields and writes
                    // toDateTime before opening showToTimePicker.
                    Activity_Bus_Speed_Chart.this.datePicker = new DatePickerDialog(Activity_Bus_Speed_Chart.this, R.style.DateDialogTheme, new DatePickerDialog.OnDateSetListener() {
                        @SuppressLint("SimpleDateFormat")
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            int month2 = month + 1;
                            String dateString = month2 + "-" + day + "-" + year + " ";
                            String formatted = "";
                            try {
                                Date parse4 = Activity_Bus_Speed_Chart.this.monthFirstDate.parse(dateString);
                                formatted = Activity_Bus_Speed_Chart.this.dayFirstDate.format(parse4);
                                Activity_Bus_Speed_Chart.this.monthFirstDate.parse(Activity_Bus_Speed_Chart.this.monthFirstDate.format(new Date(Activity_Bus_Speed_Chart.this.datePicker.getDatePicker().getMinDate())));
                                Activity_Bus_Speed_Chart.this.monthFirstDate.parse(Activity_Bus_Speed_Chart.this.monthFirstDate.format(new Date(Activity_Bus_Speed_Chart.this.datePicker.getDatePicker().getMaxDate())));
                                Activity_Bus_Speed_Chart.this.toDateTime = Activity_Bus_Speed_Chart.this.yearFirstDateFormat.format(parse4);
                            } catch (Exception ignored) {
                            }
                            // The time picker opens whether or not the parse above succeeded.
                            Activity_Bus_Speed_Chart.this.showToTimePicker(formatted);
                        }
                    }, year, month, dayOfMonth);
                    // Only the last three days can be picked
                    long timeMillis = new Date().getTime() - 259200000;
                    Activity_Bus_Speed_Chart.this.datePicker.getDatePicker().setMinDate(timeMillis);
                    Activity_Bus_Speed_Chart.this.datePicker.getDatePicker().setMaxDate(new Date().getTime());
                    Activity_Bus_Speed_Chart.this.datePicker.show();
                } catch (Exception ignored) {
                }
            }
        });

        // Keeps highlighting aligned across data sets: a tap on one set highlights the same x
        // value in every set that has an entry there.
        speedChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight highlight) {
                try {
                    // One highlight slot per data set. A set with no entry at the tapped x keeps a
                    // null slot, and the whole array replaces the chart's current highlights.
                    Highlight[] highlights = new Highlight[((LineData) Activity_Bus_Speed_Chart.this.speedChart.getData()).getDataSets().size()];
                    int next = 0;
                    while (true) {
                        int i = next;
                        if (i >= ((LineData) Activity_Bus_Speed_Chart.this.speedChart.getData()).getDataSets().size()) {
                            Activity_Bus_Speed_Chart.this.speedChart.highlightValues(highlights);
                            return;
                        }
                        LineDataSet dataSet = (LineDataSet) ((LineData) Activity_Bus_Speed_Chart.this.speedChart.getData()).getDataSets().get(i);
                        for (int xIndex = 0; xIndex < dataSet.getValues().size(); xIndex++) {
                            if (((Entry) dataSet.getValues().get(xIndex)).getX() == e.getX()) {
                                // Uses the tapped entry's y for every matching set, and the loop
                                // index i as the data set index.
                                highlights[i] = new Highlight(e.getX(), e.getY(), i);
                            }
                        }
                        next = i + 1;
                    }
                } catch (Exception e2) {
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The header is hidden in landscape to give
        // the chart the full height.
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                headerLayout.setVisibility(View.VISIBLE);
                return;
            case Configuration.ORIENTATION_LANDSCAPE:
                headerLayout.setVisibility(View.GONE);
                return;
            default:
        }
    }

    /**
     * Shows a blocking dialog, then sends the bus-list request. The same method name is passed
     * both as the task type, which selects how the reply is handled, and as the SOAP method
     * parameter.
     */
    private void loadBusList() {

        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ignored) {
        }
        String envelope = this.requestBuilder.deviceBusesList(this.companyId, this.branchId, this.userId);
        new FetchTask("IGPS_DeviceBusesList", this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"IGPS_DeviceBusesList", envelope});

    }

    /**
     * Rebuilds filteredBuses from allBuses. An empty query copies every bus; otherwise only buses
     * whose number contains the upper-cased query are kept, in their original order.
     */
    private void filterBuses(String text) {
        String query = text;
        this.filteredBuses.clear();
        if (query.length() == 0) {
            this.filteredBuses.addAll(this.allBuses);
            return;
        }
        Iterator it = this.allBuses.iterator();
        while (it.hasNext()) {
            Badge car = (Badge) it.next();
            // Bus numbers are stored upper-cased in parseBuses, so the input is upper-cased too; a
            // bus without a number matches nothing.
            if (car.text != null && car.text.contains(query.toUpperCase(Locale.getDefault()))) {
                this.filteredBuses.add(car);
            }
        }
    }

    /**
     * Converts the picked 24-hour time into two forms. An hour above 12 is shown as hour minus 12
     * with PM, 12 is shown as "12" with PM, and an hour below 10 is zero-padded with AM. Examples:
     * 14:07 gives "14:07:00" for the request and "02:07 PM" for display; 9:05 gives "09:05:00" and
     * "09:05 AM"; 0:15 gives "00:15 AM".
     */
    private void showFromTimePicker(String formattedDate) {
        final String fDate = formattedDate;
        Calendar instance = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker timePicker, final int selectedHour, final int selectedMinute) {
                String meridiem;
                String selHour12;
                final String formattedHour;
                final int hour = selectedHour;
                final int minute = selectedMinute;
                String formattedMinute = minute < 10 ? "0" + minute : String.valueOf(minute);
                if (hour > 12) {
                    formattedHour = String.valueOf(hour);
                    int hour12 = hour - 12;
                    selHour12 = hour12 < 10 ? "0" + hour12 : String.valueOf(hour12);
                    meridiem = "PM";
                } else {
                    if (hour < 10) {
                        formattedHour = "0" + hour;
                        selHour12 = "0" + hour;
                    } else {
                        selHour12 = String.valueOf(hour);
                        formattedHour = String.valueOf(hour);
                    }
                    meridiem = hour == 12 ? "PM" : "AM";
                }
                // Appends the time to the date-only string that the date callback set. Calling
                // this without a fresh date pick would append a second time part.
                Activity_Bus_Speed_Chart.this.fromDateTime = Activity_Bus_Speed_Chart.this.fromDateTime + " " + formattedHour + ":" + formattedMinute + ":00";
                Activity_Bus_Speed_Chart.this.fromTimeText = selHour12 + ":" + formattedMinute + " " + meridiem;
                Activity_Bus_Speed_Chart.this.fromDateView.setText(fDate + " " + Activity_Bus_Speed_Chart.this.fromTimeText);
            }
        }, instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE), false);
        // Back presses and outside taps cannot dismiss the dialog; it closes only through its
        // buttons.
        timePickerDialog.setCancelable(false);
        timePickerDialog.show();
    }

    /**
     * Builds one Entry per speed sample, with x set to the sample index and y set to the speed,
     * converted to float via String. For example, speeds[2] = 37.5 becomes Entry(2.0, 37.5). X
     * positions therefore match the indexes into minuteValues that the axis formatter uses.
     */
    private ArrayList buildEntries() {

        ArrayList<Entry> entries = new ArrayList<Entry>();
        int index = 0;
        for (int i = 0; i < speeds.length; i++) {
            entries.add(new Entry(Float.parseFloat(String.valueOf(index)), Float.parseFloat(String.valueOf(speeds[i]))));
            index++;
        }

        return entries;
    }

    /**
     * Maps the typed text to a bus id using the parallel busNumbers/busIds arrays. It does nothing
     * until the bus list has loaded. On a match it hides the keyboard; otherwise selectedBusId
     * stays 0.
     */
    private void resolveSelectedBus() {
        selectedBusId = 0;
        if (this.busNumbers != null) {
            int length = this.busNumbers.length;
            int i = 0;
            if (length > 0) {
                // Example: with numbers KA01 and KA012, typing KA01 is an exact match and picks
                // index 0, while typing A01 has no exact match and also picks index 0 as the first
                // number containing it. The match is case-sensitive against the upper-cased stored
                // numbers.
                while (i < this.busNumbers.length) {
                    // The first bus whose number equals the typed text wins, else the first whose
                    // number contains it, so a partial entry picks the earliest match in server
                    // order. Entries with a non-positive id are skipped.
                    if ((Arrays.asList(this.busNumbers).contains(this.busNumberInput.getText().toString()) ? this.busNumberInput.getText().toString().equals(this.busNumbers[i]) : this.busNumbers[i].contains(this.busNumberInput.getText().toString())) && this.busIds[i] > 0) {
                        this.selectedBusId = this.busIds[i];
                        try {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.busNumberInput.getWindowToken(), 0);
                            return;
                        } catch (Exception ignored) {
                            return;
                        }
                    } else {
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Hides the keyboard, shows the blocking dialog and sends the speed request with the
     * request-format bounds built by the pickers. The reply is handled by onSpeedDataLoaded.
     */
    private void fetchSpeedData() {

        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(busNumberInput.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ignored) {
        }

        String envelope = this.requestBuilder.gpsSpeedChart(this.session.getCompanyId(), this.fromDateTime, this.toDateTime, this.selectedBusId);
        new FetchTask("IGPS_GPSSpeedChart", this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"IGPS_GPSSpeedChart", envelope});
    }

    /**
     * Accepts only ranges where the end is strictly after the start and less than 86,400,000 ms
     * later. For example, 10:00 PM to 9:59 PM the next day is a difference of 23h59m, which
     * passes. Equal times, exactly 24 hours, or a reversed range fail, and so does text that does
     * not parse.
     */
    private boolean isRangeValid() {
        boolean result = false;

        // This parses the displayed text, not fromDateTime or toDateTime, so the pattern must
        // match what the time pickers write: "dd-MM-yyyy" plus "hh:mm a" with English AM and PM.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);
        String fromText = fromDateView.getText().toString();
        String toText = toDateView.getText().toString();
        try {
            Date fromDate = simpleDateFormat.parse(fromText);
            Date toDate = simpleDateFormat.parse(toText);

            long diff = toDate.getTime() - fromDate.getTime();

            if (diff > 0) {
                if ((diff) < (24 * 60 * 60 * 1000)) {
                    result = true;
                } else {
                    result = false;
                }
            } else {

                result = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Configures the marker, gestures, legend and both axes from the freshly parsed arrays, then
     * calls applyChartData. It must run after parseSpeedData, because the marker and the x labels
     * read minuteValues and speeds.
     */
    private void setupChart() {

        // No description text
        speedChart.getDescription().setEnabled(false);

        // Enable touch gestures
        speedChart.setTouchEnabled(true);
        speedChart.setDragDecelerationFrictionCoef(0.9f);

        // Set the marker to the chart
        MarkerView mv = new ChartMarkerView(this, R.layout.custom_marker_view, minuteValues, speeds);
        mv.setChartView(speedChart);
        speedChart.setMarker(mv);

        // Enable scaling and dragging
        speedChart.setDragEnabled(true);
        speedChart.setScaleEnabled(true);
        speedChart.setDrawGridBackground(false);
        speedChart.setHighlightPerDragEnabled(true);

        // If disabled, scaling can be done on x- and y-axis separately
        speedChart.setPinchZoom(true);

        // Set an alternative background color
        speedChart.setBackgroundColor(Color.LTGRAY);

        // Animate data
        speedChart.animateX(1500);

        // Get the legend
        Legend l = speedChart.getLegend();

        // Define how the legend should look
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        // X axis styling
        XAxis xAxis = speedChart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(getResources().getColor(R.color.black));
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Copies the minute labels by sample index. minuteValues and speeds are allocated together
        // with the same length, so every index is in range.
        final String[] xLabels = new String[speeds.length];
        int index = 0;

        for (int i = 0; i < speeds.length; i++) {

            xLabels[index] = minuteValues[i];
            index++;
        }

        // Label each x position with its minute value
        IAxisValueFormatter formatter = null;
        try {
            formatter = new IAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {

                    // The float x value is truncated to an array index. With a single sample the
                    // axis is widened past 0..n-1, so positions without a sample get no label.
                    int i = (int) value;
                    return i >= 0 && i < xLabels.length ? xLabels[i] : "";
                }
            };
        } catch (Exception ignored) {
        }

        // A step of 1 puts labels only on whole x values, which are the sample indexes that the
        // formatter maps to minutes.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);

        YAxis leftAxis = speedChart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.black));
        // Pins the y axis at zero, so the speed scale always starts from a standstill.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = speedChart.getAxisRight();
        rightAxis.setEnabled(false);

        // Apply the chart data
        applyChartData();
    }

    /**
     * Wraps the entries in a single data set plotted on the left axis, replaces the chart's data
     * and redraws it. On the success path, this is also where the loading dialog from
     * fetchSpeedData is dismissed.
     */
    private void applyChartData() {
        LineDataSet set1 = new LineDataSet(buildEntries(), "Bus Speed (KM/H)");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(getResources().getColor(R.color.bg_header));
        set1.setCircleColor(Color.WHITE);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);
        set1.setFillAlpha(65);
        set1.setFillColor(getResources().getColor(R.color.bg_header));
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircleHole(false);

        // Create the chart data
        LineData data = new LineData(set1);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);

        // Set the created data to the chart
        speedChart.setData(data);
        speedChart.invalidate();

        try {
            if (this.progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the same 24-hour to 12-hour conversion as showFromTimePicker, writing to toDateTime,
     * toTimeText and the to-date view.
     */
    private void showToTimePicker(String toDateTimeText) {
        final String tDate = toDateTimeText;
        Calendar instance = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker timePicker, final int selectedHour, final int selectedMinute) {
                String meridiem;
                String selHour12;
                final String formattedHour;
                final int hour = selectedHour;
                final int minute = selectedMinute;
                String formattedMinute = minute < 10 ? "0" + minute : String.valueOf(minute);
                if (hour > 12) {
                    formattedHour = String.valueOf(hour);
                    int hour12 = hour - 12;
                    selHour12 = hour12 < 10 ? "0" + hour12 : String.valueOf(hour12);
                    meridiem = "PM";
                } else {
                    if (hour < 10) {
                        formattedHour = "0" + hour;
                        selHour12 = "0" + hour;
                    } else {
                        selHour12 = String.valueOf(hour);
                        formattedHour = String.valueOf(hour);
                    }
                    meridiem = hour == 12 ? "PM" : "AM";
                }
                // As with the from time, the time is appended to the date-only string that the
                // to-date callback set.
                Activity_Bus_Speed_Chart.this.toDateTime = Activity_Bus_Speed_Chart.this.toDateTime + " " + formattedHour + ":" + formattedMinute + ":00";
                Activity_Bus_Speed_Chart.this.toTimeText = selHour12 + ":" + formattedMinute + " " + meridiem;
                Activity_Bus_Speed_Chart.this.toDateView.setText(tDate + " " + Activity_Bus_Speed_Chart.this.toTimeText);
            }
        }, instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE), false);
        timePickerDialog.setCancelable(false);
        timePickerDialog.show();
    }

    /**
     * Replaces filteredBuses with a new list, and sizes busIds/busNumbers to the number of
     * elements with the given tag. Each element adds a Badge even when its fields are missing; in
     * that case the id slot stays 0 and the text stays null, so the bus can never be resolved or
     * matched.
     */
    private void parseBuses(String response, String tag) {

        final String tagName = tag;

        filteredBuses = new ArrayList<Badge>();
        Document document = xmlClient.parseXml(response);
        if (document != null) {
            NodeList nodeList = document.getElementsByTagName(tagName);
            if (nodeList != null && nodeList.getLength() > 0) {
                this.busIds = new int[nodeList.getLength()];
                this.busNumbers = new String[nodeList.getLength()];

                // The loop also visits index getLength(). Under the DOM NodeList rules, item at
                // that index returns null, so that pass is skipped by the null check.
                for (int index = 0; index <= nodeList.getLength(); index++) {
                    Element element = (Element) nodeList.item(index);
                    if (element != null) {
                        Badge car = new Badge();
                        try {
                            this.busIds[index] = Integer.parseInt(element.getElementsByTagName("BM_BusID").item(0).getTextContent());
                            int i = this.busIds[index];
                        } catch (Exception ignored) {
                        }
                        try {
                            this.busNumbers[index] = element.getElementsByTagName("BM_BusNo").item(0).getTextContent().toUpperCase(Locale.getDefault());
                            car.text = this.busNumbers[index];
                        } catch (Exception ignored) {
                        }
                        this.filteredBuses.add(car);
                    }
                }
            }
        }

    }

    /**
     * Handles the speed reply in one of three ways. An empty reply dismisses the dialog and opens
     * InternetErrorActivity. A reply with at least one parsed speed is drawn by setupChart. Any
     * other reply dismisses the dialog and shows a "No data" alert.
     */
    private void onSpeedDataLoaded(String response) {

        final String result = response;
        validSampleCount = 0;

        if (TextUtils.isEmpty(result)) {

            try {
                if (this.progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            startActivity(new Intent(this, InternetErrorActivity.class));
        } else {

            parseSpeedData(result, "Table");

            // A reply with rows but no parsable speeds still fails here, because validSampleCount
            // stays 0.
            if (minuteValues != null && minuteValues.length > 0 &&
                    speeds != null && speeds.length > 0 && validSampleCount > 0){

                setupChart();

            } else{

                try {
                    if (this.progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Bus Speed Chart");
                builder.setMessage("No data available !!!");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                // The alert is skipped when the activity is already finishing.
                if (!isFinishing()) {
                    alert.show();
                }
            }
        }
    }

    /**
     * Fills the parallel sample arrays from each element with the given tag. minuteValues and
     * speeds are cleared first, so a reply without rows leaves them null and onSpeedDataLoaded
     * shows "No data" instead of the previous chart.
     */
    private void parseSpeedData(String response, String tag) {

        final String tagName = tag;

        minuteValues = null;
        speeds = null;

        Document document = xmlClient.parseXml(response);

        if (document != null){
            NodeList nodeList = document.getElementsByTagName(tagName);
            if (nodeList != null && nodeList.getLength() > 0) {
                this.hourValues = new String[nodeList.getLength()];
                this.minuteValues = new String[nodeList.getLength()];
                this.speeds = new double[nodeList.getLength()];
                this.deviceTimes = new String[nodeList.getLength()];

                for (int index = 0; index < nodeList.getLength(); index++) {
                    Element element = (Element)nodeList.item(index);
                    if (element != null) {

                        // Each field has its own try, so a missing tag leaves only that slot null
                        // or 0.0 and does not skip the rest of the row.
                        try {
                            this.hourValues[index] = element.getElementsByTagName("HourVal").item(0).getTextContent();
                        } catch (Exception ignored) {
                        }

                        try {
                            this.minuteValues[index] = element.getElementsByTagName("MinVal").item(0).getTextContent();
                        } catch (Exception ignored) {
                        }

                        try {
                            this.speeds[index] = Double.parseDouble(element.getElementsByTagName("SpeedVal").item(0).getTextContent());
                            // Reached only when the parse above succeeds, so the counter counts
                            // valid speeds, not rows.
                            validSampleCount++;
                        } catch (Exception ignored) {
                        }

                        try {
                            this.deviceTimes[index] = element.getElementsByTagName("LD_DeviceTime").item(0).getTextContent();
                        } catch (Exception ignored) {
                        }

                    }
                }
            }
        }

    }

    /**
     * Runs one SOAP call off the main thread and routes the reply back to the activity by request
     * type. Holding the activity through a WeakReference keeps a pending task from holding the
     * activity in memory after it is gone.
     */
    private static class FetchTask extends AsyncTask<String, Void, String> {
        private final String requestType;
        private final WeakReference<Activity_Bus_Speed_Chart> activityRef;

        public FetchTask(String type, Activity_Bus_Speed_Chart activity) {
            this.requestType = type;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            Activity_Bus_Speed_Chart activity = activityRef.get();
            if (activity == null) return "";
            // params[0] is the SOAP method name and params[1] is the envelope, matching the arrays
            // built in loadBusList and fetchSpeedData.
            return activity.xmlClient.sendSoapRequest(params[0], params[1]);

        }

        @Override
        protected void onPostExecute(final String result) {
            // If the activity has been collected, the result is dropped without touching any UI.
            Activity_Bus_Speed_Chart activity = activityRef.get();
            if (activity == null) return;
            if (requestType.equals("IGPS_GPSSpeedChart")) {

                activity.onSpeedDataLoaded(result);

            } else if (this.requestType.equals("IGPS_DeviceBusesList")) {
                // The tag of the repeated bus element in the list reply, which parseBuses uses to
                // collect the buses.
                String tagName = "BUSNo";
                if (TextUtils.isEmpty(result)) {
                    try {
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                    activity.startActivity(new Intent(activity,
                            InternetErrorActivity.class));

                } else {
                    // The loading dialog is dismissed before parsing, so it closes even if the
                    // reply yields no buses.
                    try {
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                    activity.parseBuses(result, tagName);

                    // Buses are added to allBuses and the adapter is attached only when at least
                    // one bus was parsed. After an empty list, the input has no suggestions and
                    // resolveSelectedBus finds no ids.
                    if (activity.filteredBuses != null && activity.filteredBuses.size() > 0) {
                        activity.allBuses.addAll(activity.filteredBuses);
                        activity.busAdapter = new BusSuggestionAdapter(activity, activity.filteredBuses);
                        activity.busNumberInput.setAdapter(activity.busAdapter);
                    }
                }
            }
        }
    }
}
