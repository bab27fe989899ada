/*
 * Tests the report screens against a server whose data gains a bus 10 placed before bus 1. setUp
 * logs in user 101 and tearDown stops the server. The helpers work the screens as a user would:
 * pick answers the date picker and, when asked, the time picker that follows; chooseBusAndWindow
 * types a bus number, sets both ends of a time window and taps load after the debounce;
 * openWithBuses waits until the bus-number suggestions have an adapter. Results are read from the
 * next started intent, fragments found by type, map markers and polylines, chart data and
 * RecyclerView rows.
 */
package com.galnofen.igps;

import static com.galnofen.igps.Screens.COMPANY;
import static com.galnofen.igps.Screens.data;
import static com.galnofen.igps.Screens.map;
import static com.galnofen.igps.Screens.nextStarted;
import static com.galnofen.igps.Screens.rebound;
import static com.galnofen.igps.Screens.serve;
import static com.galnofen.igps.Screens.session;
import static com.galnofen.igps.Screens.text;
import static com.galnofen.igps.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.bus.fragment.BusRunningListFragment;
import app.bus.fragment.BusRunningMapFragment;

import com.galnofen.igps.activity.Activity_Bus_Running;
import com.galnofen.igps.activity.Activity_Bus_Running_Details;
import com.galnofen.igps.activity.Activity_Bus_SchedulePickupWiseReportActivity;
import com.galnofen.igps.activity.Activity_Bus_Speed_Chart;
import com.galnofen.igps.activity.LocationOnMapStoppageActivity;
import com.galnofen.igps.activity.StoppageReportActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;

import igps.standin.StandInServer;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reports: bus running replay, speed chart, schedule pickup-wise report, stoppage report. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Replaced in the schedule test, which stops the setUp server and serves different data.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // bus 10, listed before bus 1, holds bus 1's number inside its own
        server = serve(data(d -> d.replace("bus|1|7|11|", "bus|10|7|11|AGJ01AB1234|1|Ravi Shah|9876500010|0|23.0338|72.4655|0|1|7|100.0|1|1|1|1\nbus|1|7|11|")));
        session(COMPANY, 101, "user"); // admin of branch 11: buses 10 and 1..7
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Yesterday at the given time (hour -1: the date only). */
    private static Calendar yesterday(int hour, int minute) {
        // Moving DAY_OF_MONTH back by one rolls across month and year ends. Math.max turns hour -1
        // into 0 for date-only callers. Seconds are left at the current time, but the pickers take
        // only the date, hour and minute.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, Math.max(hour, 0));
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    /** Taps a date field and answers its date picker (and the time picker that follows, if any). */
    private static void pick(View field, Calendar c, boolean withTime) {
        // The click must open a DatePickerDialog as the latest dialog, or the cast fails. Calendar
        // and updateDate both count months from 0, so the month passes through unchanged.
        field.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after OK lets the time picker appear before it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        if (withTime) {
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Bus number, window and load tap, as on the running report and the speed chart. */
    private static void chooseBusAndWindow(Activity screen, String busNo, Calendar from, Calendar to) {
        ((EditText) screen.findViewById(R.id.actv_bus_num)).setText(busNo);
        // The from end is set before the to end.
        pick(screen.findViewById(R.id.txt_from_date), from, true);
        pick(screen.findViewById(R.id.txt_to_date), to, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the load button's 1 s debounce
        screen.findViewById(R.id.btn_load_chart).performClick();
    }

    private static <T extends Activity> T openWithBuses(Class<T> screen) throws InterruptedException {
        // The suggestions' adapter is set once the bus list arrives, so a number typed after this
        // wait can be matched.
        T activity = Robolectric.buildActivity(screen).setup().get();
        waitFor(() -> ((AutoCompleteTextView) activity.findViewById(R.id.actv_bus_num)).getAdapter() != null);
        return activity;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first held fragment of that type, or null. The waits rely on the null while
        // the pager is still filling.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    @Config(qualifiers = "ko") // a language whose AM and PM are not the pickers' English ones
    public void busRunningReplaysAShortRouteAndListsItsHalt() throws Exception {
        Activity_Bus_Running report = openWithBuses(Activity_Bus_Running.class);
        // bus 1 stands from 06:40 to 06:55, then moves: three fixes in this window
        chooseBusAndWindow(report, "GJ01AB1234", yesterday(6, 39), yesterday(6, 59));
        Intent intent = nextStarted(report);
        assertEquals(Activity_Bus_Running_Details.class.getName(), intent.getComponent().getClassName());
        // Is_From 0 marks a start from the running report, and Bus_Id 1 shows the number resolved
        // to bus 1 rather than bus 10.
        assertEquals(0, intent.getIntExtra("Is_From", -1));
        assertEquals(1, intent.getIntExtra("Bus_Id", 0));

        // The first screen is only created, then a second screen with the same intent is fully set
        // up, and only then does the first continue its lifecycle. Both must end with their own
        // two tabs.
        ActivityController<Activity_Bus_Running_Details> first = Robolectric.buildActivity(Activity_Bus_Running_Details.class, intent).create();
        // opened again while the first one loads: each fills its own pager
        Activity_Bus_Running_Details again = Robolectric.buildActivity(Activity_Bus_Running_Details.class, intent).setup().get();
        Activity_Bus_Running_Details details = first.start().postCreate(null).resume().visible().get();
        TabLayout tabs = details.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 2 && fragment(details, BusRunningListFragment.class) != null);
        waitFor(() -> ((TabLayout) again.findViewById(R.id.tabs)).getTabCount() == 2);
        assertEquals("Map View", tabs.getTabAt(0).getText().toString());
        assertEquals("List View", tabs.getTabAt(1).getText().toString());

        BusRunningMapFragment mapTab = fragment(details, BusRunningMapFragment.class);
        GoogleMap map = map((SupportMapFragment) mapTab.getChildFragmentManager().findFragmentById(R.id.map));
        View view = mapTab.getView();
        waitFor(() -> map.getMarkers().size() == 2); // the bus on the first fix and the start marker
        view.findViewById(R.id.tgl_map_play).performClick();
        waitFor(() -> map.getPolylines().size() == 1); // the first step; pause before the next
        view.findViewById(R.id.tgl_map_pause).performClick();
        // Twenty rounds of 100 ms looper time, each with 10 ms of real sleep, give the paused
        // replay two seconds in which to draw. The polyline count must stay at one.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(1, map.getPolylines().size());
        view.findViewById(R.id.tgl_map_pause).performClick(); // resume
        // The title offering "Reload" marks the end of the replay. By then there are two
        // polylines, a positive distance and the 06:40:00 halt.
        waitFor(() -> text(view, R.id.txt_map_title).contains("Reload"));
        assertEquals(2, map.getPolylines().size());
        assertTrue(Double.parseDouble(text(view, R.id.txt_distnace_km)) > 0);
        assertEquals("06:40:00", text(view, R.id.txt_halt_time));
        assertTrue(text(view, R.id.txt_halt_location).length() > 0);

        RecyclerView halts = fragment(details, BusRunningListFragment.class).getView().findViewById(R.id.rv_bus_running);
        assertEquals(2, halts.getAdapter().getItemCount()); // the halt, then a slow idle start
    }

    @Test
    public void busRunningRefusesAWindowOverADay() throws Exception {
        Activity_Bus_Running report = openWithBuses(Activity_Bus_Running.class);
        Calendar today = Calendar.getInstance();
        // From yesterday 00:00 to now is more than 24 hours. The screen refuses with a toast, and
        // idling confirms no activity start is queued.
        chooseBusAndWindow(report, "GJ01AB1234", yesterday(0, 0), today);
        assertEquals("Can't load data more than 24 hours", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(report).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "ko") // a language whose AM and PM are not the pickers' English ones
    public void speedChartShowsTheSamplesAndMarksTheSelectedOne() throws Exception {
        Activity_Bus_Speed_Chart screen = openWithBuses(Activity_Bus_Speed_Chart.class);
        LineChart chart = screen.findViewById(R.id.lineChart);
        chooseBusAndWindow(screen, "GJ01AB1234", yesterday(6, 39), yesterday(6, 59));
        waitFor(() -> chart.getData() != null);
        // Three samples in the one dataset, labelled in KM/H.
        assertEquals(3, chart.getData().getDataSets().get(0).getValues().size());
        assertEquals("Bus Speed (KM/H)", chart.getData().getDataSets().get(0).getLabel());

        Entry last = chart.getData().getDataSets().get(0).getValues().get(2);
        // Calls the listener directly with a Highlight at the entry's x and y on dataset 0, as a
        // tap would.
        chart.getOnChartValueSelectedListener().onValueSelected(last, new Highlight(last.getX(), last.getY(), 0)); // a tap on it
        String marked = ((TextView) chart.getMarker().findViewById(R.id.tvContent)).getText().toString();
        // The marker text is the sample time "06:58", a newline, then the speed ending " KM/H". On
        // failure the assertion message shows the whole text.
        assertTrue(marked, marked.startsWith("06:58\n") && marked.endsWith(" KM/H"));

        // one sample: positions on both sides of it, as a chart would ask, get no label
        chooseBusAndWindow(screen, "GJ01AB1234", yesterday(6, 39), yesterday(6, 41));
        waitFor(() -> chart.getData().getDataSets().get(0).getValues().size() == 1);
        XAxis axis = chart.getXAxis();
        // -1 and 1 lie on either side of the single sample and both format to empty strings.
        assertEquals("", axis.getValueFormatter().getFormattedValue(-1, axis));
        assertEquals("", axis.getValueFormatter().getFormattedValue(1, axis));
    }

    @Test
    public void schedulePickupReportListsTheDaysSchedulesAndOpensOneOnTheMap() throws Exception {
        server.stop();
        // Stops the setUp server and serves data with route 3's name blanked. This data has no bus
        // 10.
        server = serve(data(d -> d.replace("route|3|7|Route 3 Chandkheda - Navrangpura", "route|3|7|"))); // a route with no name
        session(COMPANY, 102, "user"); // a user who sees buses 1, 2 and 3 only
        Activity_Bus_SchedulePickupWiseReportActivity report =
                Robolectric.buildActivity(Activity_Bus_SchedulePickupWiseReportActivity.class).setup().get();
        RecyclerView rows = report.findViewById(R.id.rv_pickup_wise_report);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        assertEquals(6, rows.getAdapter().getItemCount()); // morning and afternoon runs of the three buses
        View first = rows.getChildAt(0);
        assertEquals("GJ01AB1234", text(first, R.id.txt_bus_no));
        // The schedule id holds nine or more digits after its label.
        assertTrue(text(first, R.id.txt_schedule_id).matches("Schedule Id: \\d{9,}"));
        View reused = rebound(rows, 0, 2); // bus 3's morning run, on the route with no name
        assertEquals("GJ01EF2468", text(reused, R.id.txt_bus_no));
        assertEquals("", text(reused, R.id.txt_route_name));

        // Play on a row opens the details with Is_From 1 and bus 1. That screen shows a single tab
        // titled with the bus number.
        first.findViewById(R.id.txt_map_play).performClick();
        Intent intent = nextStarted(report);
        assertEquals(1, intent.getIntExtra("Is_From", 0));
        assertEquals(1, intent.getIntExtra("Bus_Id", 0));
        Activity_Bus_Running_Details details = Robolectric.buildActivity(Activity_Bus_Running_Details.class, intent).setup().get();
        TabLayout tabs = details.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 1);
        assertEquals("Map View :  GJ01AB1234", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void stoppageReportListsTheHaltsOfASchedule() throws Exception {
        StoppageReportActivity report = openWithBuses(StoppageReportActivity.class);
        // Date only, with no time picker. Picking a date before choosing a bus brings up the
        // "Select Bus Number" toast.
        pick(report.findViewById(R.id.txt_journey_date), yesterday(-1, 0), false);
        assertEquals("Select Bus Number", ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView bus = report.findViewById(R.id.actv_bus_num);
        bus.setText("GJ01AB1234");
        // Calls the suggestion listener directly for position 0, with a null parent and view.
        bus.getOnItemClickListener().onItemClick(null, null, 0, 0); // the suggestion tapped

        Spinner routes = report.findViewById(R.id.spinner_bustype);
        waitFor(() -> routes.getAdapter() != null);
        assertEquals(3, routes.getAdapter().getCount()); // "Select Route", morning and afternoon
        assertEquals(View.VISIBLE, report.findViewById(R.id.btn_load_report).getVisibility());
        // Position 0 is the "Select Route" prompt, so 1 is the first real schedule.
        routes.setSelection(1);
        EditText minutes = report.findViewById(R.id.edt_HaltMinute);
        shadowOf(report).setCurrentFocus(minutes); // the user types into it
        // "2.5" is refused with the greater-than-zero toast, and "10" goes through.
        minutes.setText("2.5");
        report.findViewById(R.id.btn_load_report).performClick();
        assertEquals("Enter idle/halt minute should be greater than 0", ShadowToast.getTextOfLatestToast());
        minutes.setText("10");
        report.findViewById(R.id.btn_load_report).performClick();

        RecyclerView rows = report.findViewById(R.id.recycler_stoppage_report);
        // Waits for laid-out rows. The container is then visible, and tapping a row's location
        // opens the map screen with a latitude above 23.
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_recycler_container).getVisibility());
        View first = rows.getChildAt(0);
        assertTrue(text(first, R.id.txt_duration).length() > 0);
        first.findViewById(R.id.txt_location).performClick();
        Intent map = nextStarted(report);
        assertEquals(LocationOnMapStoppageActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getDoubleExtra("latitude", 0) > 23);
    }
}
