/*
 * Tests the nearby-bus screens against a Robolectric location manager whose last known GPS fix
 * sits at LAT, LNG; moveNorth later moves it with simulateLocation. start() serves a data file,
 * opens a session and places the phone; tests call it before building a screen, and stop() shuts
 * any server after each test. Lists are awaited by exact row count and maps by marker or polyline
 * count. GPS listener counts taken from the location manager shadow show whether a screen holds
 * its location request, or has dropped it once paused or destroyed. Pointing the igps.google.url
 * system property at an unreachable local port makes distance fetching fail from then on.
 */
package com.galnofen.igps;

import static com.galnofen.igps.Screens.data;
import static com.galnofen.igps.Screens.map;
import static com.galnofen.igps.Screens.serve;
import static com.galnofen.igps.Screens.session;
import static com.galnofen.igps.Screens.text;
import static com.galnofen.igps.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galnofen.igps.activity.LocationOnMapStoppageActivity;
import com.galnofen.igps.activity.NearByActivity;
import com.galnofen.igps.activity.NearByActivityV2;
import com.galnofen.igps.activity.NearByBusMapDirectionActivity;
import com.galnofen.igps.activity.NearByBusesOnMapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import igps.standin.StandInServer;


/** Buses near the phone: list, map, route, stoppage on the map, usage beacon; against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    // The phone stands where bus GJ01EF2468 halts (data.txt), so that bus is the nearest.
    private static final double LAT = 23.0372, LNG = 72.5605;
    /**
     * Fine and coarse location together. start grants them, and the permission tests pass them
     * back to onRequestPermissionsResult.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Set by start. It stays null in stoppageIsMarkedOnTheMap, which never calls start, so stop()
     * checks for null.
     */
    private StandInServer server;

    /** Starts the stand-in on the data file (null: the shipped one), logs user admin of branch 11 in and places the phone. */
    private Application start(Path data, boolean grant) throws Exception {
        server = serve(data);
        session();
        Application app = RuntimeEnvironment.getApplication();
        // With grant false the screen has to ask, which the refused-permission and late-permission
        // tests rely on.
        if (grant) shadowOf(app).grantPermissions(LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Enables GPS and stores a last known fix carrying the current time, so a screen reading
        // it gets the halted bus's spot as a fresh fix.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setTime(System.currentTimeMillis());
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return app;
    }

    private Application start() throws Exception {
        return start(null, true);
    }

    /**
     * Looks up the application's location manager shadow on each call; it is the same one start
     * configured.
     */
    private static ShadowLocationManager location() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** The GPS listeners that the screens' location requests hold. */
    private static int gpsListeners() {
        // A screen's location request adds one GPS listener and removing its updates takes it
        // away, so the count shows whether a request is still held.
        return location().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }

    /** The phone goes 5 km north, ten minutes on. */
    private static void moveNorth() {
        // 0.045 degrees of latitude is about 5 km (0.045 × 111 km ≈ 5.0 km). The time is 600000 ms
        // ahead, so the fix is newer than the one start set, and simulateLocation hands it to the
        // registered listeners.
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(LAT + 0.045);
        moved.setLongitude(LNG);
        moved.setTime(System.currentTimeMillis() + 600000);
        location().simulateLocation(moved);
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static RecyclerView listShown(Activity activity, int rows) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rv_near_by);
        // Waits for both an adapter and the exact row count. A page change rebinds the list with a
        // different count, so an adapter alone could end the wait too early.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static String row(RecyclerView list, int i, int id) {
        return text(Screens.row(list, i), id);
    }

    private void assertBeacon() throws InterruptedException {
        // The beacon arrives later, so the test waits for it. Only the first kept beacon is
        // checked: page name "iGPS", company 7 and branch user 101.
        waitFor(() -> !server.kept("beacon").isEmpty());
        Map<String, String> beacon = server.kept("beacon").get(0);
        assertEquals("iGPS", beacon.get("GMU_PageName"));
        assertEquals("7", beacon.get("CM_CompanyID"));
        assertEquals("101", beacon.get("BUM_BranchUserID"));
    }

    @Test
    public void listsBranchBusesByRoadDistanceAndOpensTheRoute() throws Exception {
        start();
        ActivityController<NearByActivityV2> screen = Robolectric.buildActivity(NearByActivityV2.class).setup();
        NearByActivityV2 activity = screen.get();
        // Branch 11 has 7 buses, one with no schedule and one inactive: 5 rows, the halted bus at the phone first.
        RecyclerView list = listShown(activity, 5);
        assertEquals("GJ01EF2468", row(list, 0, R.id.txt_bus_number));
        // The bus at the phone's own spot reads "0 m", and the farthest of the five rows is shown
        // in kilometres.
        assertEquals("0 m", row(list, 0, R.id.txt_distance));
        assertTrue(row(list, 4, R.id.txt_distance).endsWith("km"));
        // Five rows fit on one page, so the paging bar stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.linearPaging).getVisibility());
        assertBeacon();

        // onRefresh puts in a new adapter, so the wait compares adapter identity rather than row
        // count, which stays the same.
        RecyclerView.Adapter<?> before = list.getAdapter();
        activity.onRefresh();
        waitFor(() -> list.getAdapter() != before && list.getAdapter() != null);

        Screens.row(list, 0).performClick();
        // Tapping row 0 opens the direction screen with that bus's name and latitude. The latitude
        // is within 1e-3 of LAT because the bus stands where the phone is.
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(NearByBusMapDirectionActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("GJ01EF2468", route.getStringExtra("BusName"));
        assertEquals(LAT, route.getDoubleExtra("Latitude", 0), 1e-3);

        // Exactly one GPS listener while the screen lives, and none after it is destroyed.
        assertEquals(1, gpsListeners());
        screen.pause().stop().destroy();
        assertEquals(0, gpsListeners());
    }

    @Test
    public void pagesALongListByTensNearestFirst() throws Exception {
        // Eight more idle buses of branch 11, 50 km east of the phone: 13 listed, two pages by longitude, the far ones last.
        StringBuilder more = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // Worked example: for i = 3 the line reads bus id 23, company 7, branch 11, number
            // GJ18ZZ003, latitude 23.03 and longitude 73.03. With i from 0 to 7 these are added to
            // the five branch rows, giving 13 rows: 10 on page 1 and 3 on page 2.
            more.append("\nbus|").append(20 + i).append("|7|11|GJ18ZZ00").append(i).append("|1|Driver ").append(i)
                    .append("|98765001").append(i).append("0|0|23.0").append(i).append("|73.0").append(i).append("|0|5|30|1000.0|0|1|0|1");

        }
        // Appends the built lines, plus a final newline, to the data text before serving it.
        start(data(d -> d + more.append('\n')), true);
        session().savePaging(20, 0); // the page-size setting: the pages still go by tens
        NearByActivityV2 activity = Robolectric.buildActivity(NearByActivityV2.class).setup().get();
        RecyclerView list = listShown(activity, 10);
        assertEquals("GJ01EF2468", row(list, 0, R.id.txt_bus_number));
        LinearLayout paging = activity.findViewById(R.id.linearPaging);
        assertEquals(View.VISIBLE, paging.getVisibility());
        // One child per page of ten; index 1 opens page 2.
        assertEquals(2, paging.getChildCount());

        paging.getChildAt(1).performClick();
        list = listShown(activity, 3);
        // Page 2 starts with one of the added GJ18ZZ buses, which all lie farther away than the
        // five branch buses.
        assertTrue(row(list, 0, R.id.txt_bus_number).startsWith("GJ18ZZ"));

        // Distances cannot be fetched: page 1 is not given page 2's old distances, the user is told.
        System.setProperty("igps.google.url", "http://127.0.0.1:1");
        paging.getChildAt(0).performClick();
        waitFor(() -> "No Data Available".equals(ShadowToast.getTextOfLatestToast()));
        // The list keeps page 2's three rows rather than showing page 1 with earlier distances.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void refusedLocationPermissionLoadsNothing() throws Exception {
        start(null, false);
        NearByActivityV2 activity = Robolectric.buildActivity(NearByActivityV2.class).setup().get();
        // 510 is the request code the screen asks with. The test answers with the same code and -1
        // (PERMISSION_DENIED) for both permissions.
        assertEquals(510, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(510, LOCATION, new int[]{-1, -1});
        // Two seconds of looper time let any delayed main-thread work run before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Permission Required", ShadowToast.getTextOfLatestToast());
        // No adapter was ever set, so nothing was loaded.
        assertNull(((RecyclerView) activity.findViewById(R.id.rv_near_by)).getAdapter());
    }

    @Test
    public void noBusForTheUserClosesTheLoading() throws Exception {
        // A user of branch 11 who may see only a bus of branch 12: the reply holds no bus.
        start(data(d -> d + "\nuser|103|11|guest|guest1|8\n"), true);
        // Logs in as user 103 under the company, replacing the session start opened.
        session(Screens.COMPANY, 103, "guest");
        Robolectric.buildActivity(NearByActivityV2.class).setup();
        waitFor(() -> "No Data Available".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog is closed rather than left showing over an empty screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void olderListLoadsWhenPermissionComesAfterTheClientConnected() throws Exception {
        // Uses the older NearByActivity. Idling before the grant lets the screen's startup work
        // run while permission is still missing.
        Application app = start(null, false);
        NearByActivity activity = Robolectric.buildActivity(NearByActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(LOCATION);
        // 0 is PERMISSION_GRANTED for both permissions. The list still loads, with six rows here
        // where NearByActivityV2 shows five for the same data.
        activity.onRequestPermissionsResult(510, LOCATION, new int[]{0, 0});
        RecyclerView list = listShown(activity, 6);
        assertEquals("GJ01EF2468", row(list, 0, R.id.txt_bus_number));

        // A refresh whose distances cannot be fetched stops the spinner and tells the user.
        System.setProperty("igps.google.url", "http://127.0.0.1:1");
        activity.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> "No Data Available".equals(ShadowToast.getTextOfLatestToast()));
        // The failed refresh has turned the swipe spinner off.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshNearByBus)).isRefreshing());
    }

    @Test
    public void mapShowsThePhoneAndEachBusWithItsDistance() throws Exception {
        start();
        session().setTotalBusCount(6); // as Home counts: every bus but the one with no schedule
        NearByBusesOnMapActivity activity = Robolectric.buildActivity(NearByBusesOnMapActivity.class).setup().get();
        GoogleMap map = map(activity, R.id.map_boarding);
        // the five buses that are not inactive, GJ01NP7878 among them (after the no-schedule bus by number)
        waitFor(() -> map.getMarkers().size() == 6);
        List<Marker> markers = map.getMarkers();
        // The phone's marker comes first, at exactly LAT.
        assertEquals("You are here", markers.get(0).getTitle());
        assertEquals(LAT, markers.get(0).getPosition().latitude, 1e-9);
        Marker halted = markers.stream().filter(m -> "GJ01EF2468".equals(m.getTitle())).findFirst().get();
        // There are two spaces between "Distance" and the value. The halted bus reads 0 m.
        assertEquals("Distance  0 m", halted.getSnippet());
        // The markers after the phone's each hold digits or dots, then " m" or " km".
        for (Marker bus : markers.subList(1, 6)) assertTrue(bus.getSnippet().matches("Distance  [0-9.]+ k?m"));
        assertTrue(markers.stream().anyMatch(m -> "GJ01NP7878".equals(m.getTitle())));
        // start granted location, so the screen never asked.
        assertNull(shadowOf(activity).getLastRequestedPermission()); // it was granted before
    }

    @Test
    public void mapRefreshesWithOneLocationRequestAndClosingEndsUpdatesAndClock() throws Exception {
        start();
        ActivityController<NearByBusesOnMapActivity> screen = Robolectric.buildActivity(NearByBusesOnMapActivity.class).setup();
        GoogleMap map = map(screen.get(), R.id.map_boarding);
        waitFor(() -> map.getMarkers().size() == 6);
        // The count taken before the refresh must equal the count after it, so the refresh adds no
        // second location request.
        int listeners = gpsListeners();

        // A refresh whose distances cannot be fetched draws no bus with the earlier fetch's distances.
        System.setProperty("igps.google.url", "http://127.0.0.1:1");
        screen.get().findViewById(R.id.btn_refresh).performClick();
        // Only the phone's marker is left, and the loading dialog has closed.
        waitFor(() -> map.getMarkers().size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(listeners, gpsListeners());

        screen.pause().stop().destroy();
        // A new fix after destroy, with the looper idled, still finds no GPS listener, so no
        // request outlived the screen.
        moveNorth();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, gpsListeners());
        TextView clock = screen.get().findViewById(R.id.txt_timer);
        String shown = clock.getText().toString();
        // Just over a second of wall time passes and the looper is idled. The unchanged text shows
        // the timer stopped with the screen.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, clock.getText().toString());
    }

    @Test
    public void routeToABusIsDrawnFromTheDirections() throws Exception {
        start();
        // The intent carries the target bus's name and position, which the drawn route must end
        // at.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearByBusMapDirectionActivity.class)
                .putExtra("Latitude", 23.0785).putExtra("Longitude", 72.5855).putExtra("BusName", "GJ01NP7878");
        ActivityController<NearByBusMapDirectionActivity> screen = Robolectric.buildActivity(NearByBusMapDirectionActivity.class, intent).setup();
        GoogleMap map = map(screen.get(), R.id.map_boarding);
        waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(LAT, route.get(0).latitude, 1e-5);
        assertEquals(LNG, route.get(0).longitude, 1e-5);
        assertEquals(23.0785, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(72.5855, route.get(route.size() - 1).longitude, 1e-5);
        // Its first point is the phone and its last is the bus, within 1e-5. More than ten points
        // means the line follows the directions path rather than joining two points.
        assertTrue(route.size() > 10);
        assertEquals("GJ01NP7878", map.getMarkers().get(1).getTitle());
        assertBeacon();

        // Hidden, the screen no longer follows the phone; shown again, it does.
        Supplier<Double> phone = () -> map.getMarkers().stream().filter(m -> "Current Location".equals(m.getTitle())).findFirst().get().getPosition().latitude;
        screen.pause().stop();
        moveNorth();
        shadowOf(Looper.getMainLooper()).idle();
        // While stopped, the moved fix is not drawn and the marker stays at LAT.
        assertEquals(LAT, phone.get(), 1e-9);
        screen.start().resume();
        // After resuming, the marker passes LAT + 0.04, which shows the move to LAT + 0.045 has
        // been drawn.
        waitFor(() -> phone.get() > LAT + 0.04);
    }

    @Test
    public void stoppageIsMarkedOnTheMap() throws Exception {
        // No start() here: this screen is given its place name and coordinates by intent extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationOnMapStoppageActivity.class)
                .putExtra("location", "Vastrapur Lake").putExtra("latitude", 23.0390).putExtra("longitude", 72.5290);
        LocationOnMapStoppageActivity activity = Robolectric.buildActivity(LocationOnMapStoppageActivity.class, intent).setup().get();
        GoogleMap map = map(activity, R.id.map);
        waitFor(() -> map.getMarkers().size() == 1);
        Marker marker = map.getMarkers().get(0);
        // The title is "Location:" and a tab before the name. The info window is open without a
        // tap, and the camera zoom is 15.5.
        assertEquals("Location:\tVastrapur Lake", marker.getTitle());
        assertEquals(72.5290, marker.getPosition().longitude, 1e-9);
        assertTrue(marker.isInfoWindowShown());
        assertEquals(15.5f, map.getCameraPosition().zoom, 0.01f);
    }
}
