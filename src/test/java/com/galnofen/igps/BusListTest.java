/*
 * Drives TotalBusActivity and CheckNearestBusActivity under Robolectric against a local server and
 * checks several things: the rows they list, the paging bar, the search box, the kilometre dialog,
 * the screens a bus row opens, and the GPS-off reports the server keeps. setUp serves the default
 * data plus one more bus line, then saves a session and a version into AppPreferences. Each test
 * then builds its screen through byStatus or oneBus, and both fix company 7 and bus type "0". The
 * helpers list and reportGpsOff wait for the screens' replies before any row or dialog is read,
 * and tearDown stops the server.
 */
package com.galnofen.igps;

import static com.galnofen.igps.Screens.data;
import static com.galnofen.igps.Screens.map;
import static com.galnofen.igps.Screens.nextStarted;
import static com.galnofen.igps.Screens.row;
import static com.galnofen.igps.Screens.serve;
import static com.galnofen.igps.Screens.session;
import static com.galnofen.igps.Screens.text;
import static com.galnofen.igps.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BusInfoAdapter;
import app.adapter.NearestBusAdapter2;
import app.storage.AppPreferences;

import com.galnofen.igps.activity.CheckNearestBusActivity;
import com.galnofen.igps.activity.MapLocationActivity;
import com.galnofen.igps.activity.PickupActivity;
import com.galnofen.igps.activity.TotalBusActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import igps.standin.StandInServer;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bus lists by status, one bus, the bus rows and the nearest buses. */
@RunWith(RobolectricTestRunner.class)
public class BusListTest {

    /**
     * A new one is started for each test by setUp and stopped by tearDown; the GPS-off test reads
     * back what it kept under "gpsoff".
     */
    private StandInServer server;
    /**
     * The preferences of the session made in setUp; the paging test changes the page size through
     * them before it builds each screen.
     */
    private AppPreferences prefs;

    /** The stand-in with one more in-active bus that never sent a position; admin of branch 11 logged in. */
    @Before
    public void setUp() throws Exception {
        // The lambda appends one line to the default data, so every count below includes that bus:
        // the in-active list has two rows, and it is the second of them.
        server = serve(data(d -> d + "\nbus|10|7|11|GJ01ZZ0001|1|Nobody||3|0|0|0|0|0|100.0|0|0|0|0\n"));
        // The user ID 101 and the name "admin" come back as BranchUserID and BranchUserName in
        // each GPS-off report checked below.
        prefs = session("Riverside & Sons", 101, "admin");
        // The version name "1.3" and "android-1" must reappear as app_version and FM_AndroidID in
        // the GPS-off reports.
        prefs.saveVersion(3, "1.3", "android-1");
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped here even when the test
        // fails.
        server.stop();
    }

    /**
     * Builds the status list the way the home tiles open it: VEHICALSTATUS picks the status (-1
     * for every status, as in the paging test), STATUSNAME becomes the header text, and "0" is the
     * BusTypeID that Home sends when no type is chosen.
     */
    private static TotalBusActivity byStatus(int status, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TotalBusActivity.class)
                .putExtra("COMPANY_ID", 7).putExtra("VEHICALSTATUS", status).putExtra("STATUSNAME", name).putExtra("BusTypeID", "0");
        return Robolectric.buildActivity(TotalBusActivity.class, intent).setup().get();
    }

    /**
     * Opens the same screen for one bus through BM_BusID instead of a status; that screen lists
     * with NearestBusAdapter2, not BusInfoAdapter.
     */
    private static TotalBusActivity oneBus(int busId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TotalBusActivity.class)
                .putExtra("COMPANY_ID", 7).putExtra("BM_BusID", busId).putExtra("BusTypeID", "0");
        return Robolectric.buildActivity(TotalBusActivity.class, intent).setup().get();
    }

    /**
     * Returns the bus list only once its adapter has the expected type and exactly count rows. The
     * type check matters because after a search the same view switches from BusInfoAdapter to
     * NearestBusAdapter2, and the older adapter could already hold the same count.
     */
    private static RecyclerView list(Activity activity, Class<?> adapterType, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_busdata);
        waitFor(() -> adapterType.isInstance(list.getAdapter()) && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Taps the row's GPS-off icon, answers YES, and returns what the app then tells. */
    private static String reportGpsOff(View row, int id) throws Exception {
        // Without this, a click made right after the screen is built would fall inside the
        // debounce and open no dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the icons' 1 s debounce
        row.findViewById(id).performClick();
        // The confirmation is kept so the wait below can tell it apart from the dialog that
        // carries the answer.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded; only the dialog shown after
        // the progress one holds the server's message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void statusListSearchesAndRefreshes() throws Exception {
        // Status 1 lists two buses, fewer than one page, so the paging bar stays hidden.
        TotalBusActivity screen = byStatus(1, "On Road");
        RecyclerView buses = list(screen, BusInfoAdapter.class, 2);
        assertEquals("On Road", text(screen.getWindow().getDecorView(), R.id.header_logo));
        assertEquals("GJ01AB1234", text(row(buses, 0), R.id.ltv_busno));
        assertEquals("GJ01CD5678", text(row(buses, 1), R.id.ltv_busno));
        assertEquals(View.GONE, screen.findViewById(R.id.linearPaging).getVisibility());

        // The refresh shows up as a new adapter instance and not as a new count, since the count
        // stays at two.
        RecyclerView.Adapter before = buses.getAdapter();
        screen.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> buses.getAdapter() != before && buses.getAdapter().getItemCount() == 2);

        // search among this status's buses: picking a number shows that bus alone
        screen.findViewById(R.id.btn_search).performClick();
        AutoCompleteTextView search = screen.findViewById(R.id.edt_search);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearTotalBusSearch).getVisibility());
        search.setText("GJ01CD5678");
        // The listener is called by hand with the field's text already set, so the bus is chosen
        // without opening the suggestion list.
        search.getOnItemClickListener().onItemClick(null, search, 0, 0);
        // After the pick the list holds that one bus under NearestBusAdapter2, whose number view
        // is tv_busno rather than ltv_busno.
        list(screen, NearestBusAdapter2.class, 1);
        assertEquals("GJ01CD5678", text(row(buses, 0), R.id.tv_busno));
        // its kilometre dialog refuses a decimal distance (a number field takes one pasted)
        row(buses, 0).findViewById(R.id.btn_nearby).performClick();
        EditText km = ShadowDialog.getLatestDialog().findViewById(R.id.Et_KM);
        km.setText("1.5");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("Please, Enter Valid Kilometer !", km.getError().toString());
    }

    @Test
    public void pagesWhenMoreBusesThanOnePage() throws Exception {
        prefs.savePaging(7, 0); // the branch's eight buses but the one with no schedule fit one page: no page buttons
        TotalBusActivity all = byStatus(-1, "Total Bus");
        list(all, BusInfoAdapter.class, 7);
        assertEquals(View.GONE, all.findViewById(R.id.linearPaging).getVisibility());

        // At five per page, the seven listed buses split into pages of 5 and 2, so the bar holds
        // two buttons; the second button shows the last two buses, the setUp bus last.
        prefs.savePaging(5, 0);
        TotalBusActivity paged = byStatus(-1, "Total Bus");
        RecyclerView buses = list(paged, BusInfoAdapter.class, 5);
        LinearLayout pages = paged.findViewById(R.id.linearPaging);
        assertEquals(2, pages.getChildCount());
        pages.getChildAt(1).performClick();
        // Both the count and the first number are awaited, since the first page's adapter alone
        // could not show that the second page was loaded.
        waitFor(() -> buses.getAdapter().getItemCount() == 2 && "GJ01NP7878".equals(text(row(buses, 0), R.id.ltv_busno)));
        assertEquals("GJ01ZZ0001", text(row(buses, 1), R.id.ltv_busno));
    }

    @Test
    public void busRowFetchesItsLocationAndOpensItsScreens() throws Exception {
        // Status 3 lists this bus first and the bus added in setUp second.
        TotalBusActivity screen = byStatus(3, "In Active");
        RecyclerView buses = list(screen, BusInfoAdapter.class, 2);
        View bus = row(buses, 0);
        assertEquals("GJ01JK9090", text(bus, R.id.ltv_busno));
        // tapping the number fetches the last location and expands the details
        bus.findViewById(R.id.ltv_busno).performClick();
        waitFor(() -> bus.findViewById(R.id.lll_locationdetail).getVisibility() == View.VISIBLE);
        View expanded = row(buses, 0);
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.lll_locationdetail).getVisibility());
        assertEquals("Driver Name:\tKiran Joshi", text(expanded, R.id.ltv_drivername));
        assertEquals("Odometer: \t60233.0", text(expanded, R.id.ltv_odoMeterReading));

        expanded.findViewById(R.id.ltv_drivercontact).performClick();
        // The contact row starts a tel: URI built from the driver's number.
        assertEquals("tel:9876500055", nextStarted(screen).getData().toString());

        expanded.findViewById(R.id.limg_aclocation).performClick();
        Intent open = nextStarted(screen);
        assertEquals(MapLocationActivity.class.getName(), open.getComponent().getClassName());
        // Building MapLocationActivity from the intent the row started checks where that intent
        // leads: one marker titled with the bus number at its last position, with the camera
        // centred on it.
        GoogleMap map = map(Robolectric.buildActivity(MapLocationActivity.class, open).setup().get(), R.id.map);
        Marker marker = map.getMarkers().get(0);
        assertEquals("GJ01JK9090", marker.getTitle());
        assertEquals(new LatLng(23.0502, 72.5003), marker.getPosition());
        assertTrue(marker.getSnippet().contains("Last Receive"));
        assertEquals(new LatLng(23.0502, 72.5003), map.getCameraPosition().target);

        expanded.findViewById(R.id.lbtn_nearby).performClick();
        Dialog km = ShadowDialog.getLatestDialog();
        ((EditText) km.findViewById(R.id.Et_KM)).setText("1.5"); // a decimal
        km.findViewById(R.id.btn_ok).performClick();
        assertEquals("Please, Enter Valid Kilometer !", ((EditText) km.findViewById(R.id.Et_KM)).getError().toString());
        ((EditText) km.findViewById(R.id.Et_KM)).setText("4");
        km.findViewById(R.id.btn_ok).performClick();
        open = nextStarted(screen);
        assertEquals(CheckNearestBusActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("DISTANCEKM"));
        assertEquals(23.0502, open.getDoubleExtra("LATITUDE", 0), 0);

        expanded.findViewById(R.id.img_trips).performClick();
        // The trips icon passes this row's bus ID as the string "5".
        assertEquals("5", nextStarted(screen).getStringExtra("BusID"));
        expanded.findViewById(R.id.limg_graph).performClick();
        assertEquals(PickupActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        expanded.findViewById(R.id.img_share).performClick();
        // The share goes through a chooser, so the text and subject are read from the intent it
        // wraps under EXTRA_INTENT; the text is a map link built from the bus's coordinates.
        Intent share = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://maps.google.com/maps?q=loc:23.0502,72.5003 ("));
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("GJ01JK9090\n"));
    }

    @Test
    public void gpsOffReportReachesTheServerWithTheRowsValues() throws Exception {
        // The same bus is reported twice, once from the status list and once from the single-bus
        // screen for ID 5, so the server keeps two entries with the same values.
        RecyclerView list = list(byStatus(3, "In Active"), BusInfoAdapter.class, 2);
        assertEquals("GPS Off / Not Working request sucessfully submitted", reportGpsOff(row(list, 0), R.id.img_loc_off));
        RecyclerView one = list(oneBus(5), NearestBusAdapter2.class, 1);
        assertEquals("Unknown", text(row(one, 0), R.id.tv_location)); // its GPS is off
        assertEquals("GPS Off / Not Working request sucessfully submitted", reportGpsOff(row(one, 0), R.id.img_loc_off));

        assertEquals(2, server.kept("gpsoff").size());
        // Every field checked comes from the session, the version, the branch data or the row's
        // bus, none of it from user input.
        for (Map<String, String> sent : server.kept("gpsoff")) {
            assertEquals("Riverside & Sons", sent.get("CompanyName"));
            assertEquals("101", sent.get("BranchUserID"));
            assertEquals("admin", sent.get("BranchUserName"));
            assertEquals("11", sent.get("BranchID"));
            assertEquals("Navrangpura Campus", sent.get("BranchName"));
            assertEquals("1.3", sent.get("app_version"));
            assertEquals("android-1", sent.get("FM_AndroidID"));
            assertEquals("GJ01JK9090", sent.get("BusNumber"));
            assertEquals("Kiran Joshi", sent.get("DriverName"));
        }
    }

    @Test
    public void nearestBusesWithinTheDistanceWithTheirDistance() throws Exception {
        // The distance goes in as a string, "1", the same form the bus rows and Home use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckNearestBusActivity.class)
                .putExtra("COMPANY_ID", 7).putExtra("LATITUDE", 23.0125).putExtra("LONGITUDE", 72.5625).putExtra("DISTANCEKM", "1");
        CheckNearestBusActivity screen = Robolectric.buildActivity(CheckNearestBusActivity.class, intent).setup().get();
        RecyclerView buses = screen.findViewById(R.id.rv_busdata);
        waitFor(() -> buses.getAdapter() != null);
        // Paldi: the idle bus stands there; the others are further than 1 km
        assertEquals(1, buses.getAdapter().getItemCount());
        View bus = row(buses, 0);
        assertEquals("GJ01GH1357", text(bus, R.id.tv_busno));
        assertTrue(text(bus, R.id.tv_speed).contains("Distance KM:\t0.0"));

        // As in the status list, the refresh shows up as a new adapter, and the distance filter
        // still leaves one bus.
        RecyclerView.Adapter before = buses.getAdapter();
        screen.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> buses.getAdapter() != before);
        assertEquals(1, buses.getAdapter().getItemCount());
    }

    @Test
    public void busWithNoPositionHasNoMarker() throws Exception {
        TotalBusActivity screen = byStatus(3, "In Active");
        // Row 1 is the bus added in setUp, which never sent a position.
        View bus = row(list(screen, BusInfoAdapter.class, 2), 1);
        assertEquals("GJ01ZZ0001", text(bus, R.id.ltv_busno));
        assertEquals("Unknown", text(bus, R.id.ltv_location));
        // With no position, share starts nothing, while the map screen still opens but draws no
        // marker and shows a toast.
        bus.findViewById(R.id.img_share).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        bus.findViewById(R.id.limg_aclocation).performClick();
        GoogleMap map = map(Robolectric.buildActivity(MapLocationActivity.class, nextStarted(screen)).setup().get(), R.id.map);
        assertTrue(map.getMarkers().isEmpty());
        assertEquals("Location Not Available", ShadowToast.getTextOfLatestToast());
    }
}
