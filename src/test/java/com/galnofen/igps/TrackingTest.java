/*
 * Robolectric tests that drive the live-tracking list and map, the pickup report, the trip list
 * and the all-buses map against a StandInServer, with the served data edited per test. Each test
 * first starts a server and a logged-in session (through start(), or through serve() and session()
 * directly), then builds activities, follows the Intents they start with nextStarted, and polls
 * with waitFor until a reply shows up in a list adapter or as map markers. The server field holds
 * the current server for tearDown to stop.
 */
package com.galnofen.igps;

import static com.galnofen.igps.Screens.COMPANY;
import static com.galnofen.igps.Screens.data;
import static com.galnofen.igps.Screens.map;
import static com.galnofen.igps.Screens.nextStarted;
import static com.galnofen.igps.Screens.row;
import static com.galnofen.igps.Screens.serve;
import static com.galnofen.igps.Screens.session;
import static com.galnofen.igps.Screens.text;
import static com.galnofen.igps.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Layout;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import com.galnofen.igps.activity.LiveBusTrackingActivity;
import com.galnofen.igps.activity.LiveBusTrackingListActivity;
import com.galnofen.igps.activity.PickupActivity;
import com.galnofen.igps.activity.ShowAllBusOnMapActivity;
import com.galnofen.igps.activity.ShowBusOnMapTrackTripsActivity;
import com.galnofen.igps.activity.TrackAndTripActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import igps.standin.StandInServer;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

/** Live tracking, pickup report, trips and the all-buses map. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private StandInServer server;

    /** The stand-in with the company's live refresh interval (ms) set, and user admin of branch 11 logged in. */
    private void start(String refreshMs) throws Exception {
        // Rewrites the company's refresh entry, so start("3000") turns "COMPANY|10000" into
        // "COMPANY|3000" and the live screen polls every 3 s.
        server = serve(data(d -> d.replace(COMPANY + "|10000", COMPANY + "|" + refreshMs)));
        AppPreferences prefs = session();
        prefs.setVehicleStatus("1"); // what Home stores from the on-road count
        // The list test relies on this paging setting giving one bus per page, which makes two
        // page buttons for the two buses on the road.
        prefs.savePaging(1, 0);
    }

    /**
     * The second test swaps servers partway through, so this stops whichever server is current at
     * the end.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A non-null adapter means the screen has received its reply and filled the list.
     */
    private static RecyclerView loadedList(Activity activity, int id) throws Exception {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Where the stand-in places bus 2 at this moment. */
    private static LatLng serverFix() {
        // Asks the server directly for bus 2 of company 7 with the app's own SOAP classes, and
        // reads the first latitude and longitude elements. Each poll in the live test checks the
        // marker against this fix.
        Document reply = new SoapClient().parseXml(new SoapClient().sendSoapRequest("GPS_TrackBusLocationWithBusid",
                new SoapRequestBuilder().trackBusLocation("7", "2")));
        return new LatLng(Double.parseDouble(reply.getElementsByTagName("LD_Latitude").item(0).getTextContent()),
                Double.parseDouble(reply.getElementsByTagName("LD_Longitude").item(0).getTextContent()));
    }

    @Test
    public void liveListPagesAndTheBusMarkerFollowsEachFix() throws Exception {
        start("3000");
        LiveBusTrackingListActivity list = Robolectric.buildActivity(LiveBusTrackingListActivity.class).setup().get();
        RecyclerView buses = loadedList(list, R.id.rv_busdata);
        assertEquals("GJ01AB1234", text(row(buses, 0), R.id.ltv_busno));
        // two buses on road, one a page: page buttons, the second page holds the other bus
        LinearLayout pages = list.findViewById(R.id.linearPaging);
        assertEquals(2, pages.getChildCount());
        pages.getChildAt(1).performClick();
        // Both conditions are needed: until the second page's reply arrives, row 0 can still show
        // the first page's bus.
        waitFor(() -> "GJ01CD5678".equals(text(row(buses, 0), R.id.ltv_busno)) && buses.getAdapter().getItemCount() == 1);

        row(buses, 0).findViewById(R.id.limg_aclocation).performClick();
        Intent open = nextStarted(list);
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        ActivityController<LiveBusTrackingActivity> controller = Robolectric.buildActivity(LiveBusTrackingActivity.class, open).setup();
        LiveBusTrackingActivity live = controller.get();
        GoogleMap map = map(live, R.id.map);
        waitFor(() -> map.getMarkers().size() == 1);
        Marker bus = map.getMarkers().get(0);
        assertEquals("Bus No : GJ01CD5678", text(live.getWindow().getDecorView(), R.id.distance));
        assertTrue(text(live.getWindow().getDecorView(), R.id.st_add).length() > 0);

        // the stand-in moves the bus every 3 s; polls move the same marker onto the newest fix
        LatLng first = bus.getPosition();
        LatLng[] now = new LatLng[1];
        // Each pass advances the main looper by 1 s so the 3000 ms poll can fire. It then compares
        // with the server's fix at that moment, and ends once the bus has moved off its first spot
        // and the same Marker object sits on the new fix. That shows the marker is moved, not
        // replaced.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            now[0] = serverFix();
            return !now[0].equals(first) && bus.getPosition().equals(now[0]);
        });
        assertEquals(1, map.getMarkers().size());

        // Moves the camera away (0,0 at zoom 3) so that the recenter click has to bring it back to
        // the newest fix at zoom 16.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3f));
        live.findViewById(R.id.btn_recenter).performClick();
        assertEquals(now[0], map.getCameraPosition().target);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        // Destroying the screen stops its polling before tearDown stops the server.
        controller.pause().stop().destroy();
    }

    @Test
    public void liveTrackingNeedsABusAndDrawsItFromTheFirstReplyThatPlacesIt() throws Exception {
        server = serve(data(d -> d.replace("bus|2|7|", "bus|2|8|"))); // the company's service does not know bus 2 yet
        session();
        // opened with no bus: there is nothing to poll
        Robolectric.buildActivity(LiveBusTrackingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Layout bus = new Layout();
        bus.setBusId(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveBusTrackingActivity.class).putExtra("Busdata", bus);
        LiveBusTrackingActivity live = Robolectric.buildActivity(LiveBusTrackingActivity.class, intent).setup().get();
        GoogleMap map = map(live, R.id.map);
        // The latest dialog is taken to be the loading dialog. Its dismissal marks the first reply
        // as handled.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing()); // the first reply has no bus
        // The next poll reaches the new server, which places bus 2. The single marker and the
        // visible detail row come from that later reply.
        server.stop();
        server = serve(null);
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(View.VISIBLE, live.findViewById(R.id.detLin).getVisibility());
    }

    @Test
    public void pickupReportShowsPlannedActualAndVariation() throws Exception {
        start("10000");
        // The schedule date is today's date in ISO form (for example 2024-01-31, as
        // LocalDate.toString gives).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickupActivity.class)
                .putExtra("COMPANY_ID", 7).putExtra("ROUTEID", 1).putExtra("ROUTETIMEID", 1)
                .putExtra("SCHEDULEDATE", LocalDate.now().toString());
        RecyclerView pickups = loadedList(Robolectric.buildActivity(PickupActivity.class, intent).setup().get(), R.id.rv_pickupdata);
        assertEquals(4, pickups.getAdapter().getItemCount());
        View first = row(pickups, 0);
        assertEquals("Bopal Cross Roads", text(first, R.id.tv_PickupName));
        // contains is used because the time cells may hold more than the bare clock time. A
        // planned 07:00 against an actual 07:01 gives the variation "Late by 1 min".
        assertTrue(text(first, R.id.tv_PickupTime).contains("07:00"));
        assertTrue(text(first, R.id.tv_ActualTime).contains("07:01"));
        assertEquals("Late by 1 min", text(first, R.id.tv_TimeVariation));
        assertEquals("School Gate", text(row(pickups, 3), R.id.tv_PickupName));
    }

    @Test
    public void tripsWithSummaryOpenTheTripOnTheMap() throws Exception {
        start("10000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackAndTripActivity.class)
                .putExtra("BusNo", "GJ01AB1234").putExtra("BusID", "1");
        TrackAndTripActivity trips = Robolectric.buildActivity(TrackAndTripActivity.class, intent).setup().get();
        RecyclerView list = loadedList(trips, R.id.recycler_trips);
        View screen = trips.getWindow().getDecorView();
        assertEquals("GJ01AB1234", text(screen, R.id.txt_bus_number));
        // Requires exactly two decimals and the unit, as in "12.34 KM".
        assertTrue(text(screen, R.id.txt_total_run).matches("\\d+\\.\\d\\d KM"));
        assertTrue(text(screen, R.id.txt_end_time).length() > 0);
        // More than two rows means the leading row without a position plus at least two trips.
        assertTrue(list.getAdapter().getItemCount() > 2);

        // the leading row has no position: a toast says so
        row(list, 0).performClick();
        assertEquals("Location Not Available", ShadowToast.getTextOfLatestToast());
        // the first trip starts where the bus stood at 06:40
        row(list, 1).performClick();
        Intent open = nextStarted(trips);
        ShowBusOnMapTrackTripsActivity onMap = Robolectric.buildActivity(ShowBusOnMapTrackTripsActivity.class, open).setup().get();
        GoogleMap map = map(onMap, R.id.map);
        waitFor(() -> map.getMarkers().size() == 1);
        // LatLng equality compares the doubles exactly, so the parsed coordinates must be exactly
        // 23.0333, 72.464.
        assertEquals(new LatLng(23.0333, 72.464), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(23.0333, 72.464), map.getCameraPosition().target);
    }

    @Test
    public void allBusesMapFromTheMenuMarksEveryBus() throws Exception {
        start("10000");
        LiveBusTrackingListActivity screen = Robolectric.buildActivity(LiveBusTrackingListActivity.class).setup().get();
        screen.findViewById(R.id.linear_show_all_bus).performClick();
        Intent open = nextStarted(screen);
        ShowAllBusOnMapActivity all = Robolectric.buildActivity(ShowAllBusOnMapActivity.class, open).setup().get();
        GoogleMap map = map(all, R.id.map);
        // Waits for seven markers. The title set of size seven then shows that each one carries a
        // different bus number.
        waitFor(() -> map.getMarkers().size() == 7);
        Set<String> titles = new HashSet<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        assertTrue(titles.contains("GJ01AB1234") && titles.contains("GJ01NP7878"));
        assertEquals(7, titles.size());
        // A target other than (0,0) shows the screen moved the camera toward the buses.
        assertNotEquals(new LatLng(0, 0), map.getCameraPosition().target);
    }
}
