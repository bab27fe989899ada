/*
 * Checks HomeActivity under Robolectric, with the served data and logged-in session that the
 * Served rule gives each test. It covers the status tiles and the lists they open, the bus-type
 * spinner, the searches by bus number and by trip, the city and distance form, the push token sent
 * to the server, and the drawer items. Every test calls startHome, which waits until the total
 * tile reads six buses before anything is read or clicked. The Geocoder shadow answers place
 * lookups with prepared addresses and records the name asked for, so the city form gets fixed
 * coordinates.
 */
package com.galnofen.igps;

import static com.galnofen.igps.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Heading;

import com.galnofen.igps.activity.Activity_Bus_Running;
import com.galnofen.igps.activity.Activity_Bus_SchedulePickupWiseReportActivity;
import com.galnofen.igps.activity.Activity_Bus_Speed_Chart;
import com.galnofen.igps.activity.Activity_FAQ;
import com.galnofen.igps.activity.Activity_ListAdminNotification;
import com.galnofen.igps.activity.Activity_NotificationSettings;
import com.galnofen.igps.activity.CheckNearestBusActivity;
import com.galnofen.igps.activity.FeedbackActivity;
import com.galnofen.igps.activity.HomeActivity;
import com.galnofen.igps.activity.LiveBusTrackingListActivity;
import com.galnofen.igps.activity.NearByActivityV2;
import com.galnofen.igps.activity.NearByBusesOnMapActivity;
import com.galnofen.igps.activity.ShowAllBusOnMapActivity;
import com.galnofen.igps.activity.StoppageReportActivity;
import com.galnofen.igps.activity.TotalBusActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home: counts, bus-type filter, searches, city and distance, push registration, drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.AddressesByName.class)
public class HomeTest {

    /** The device's geocoder answers a place name with the addresses the test gives it. */
    @Implements(Geocoder.class)
    public static class AddressesByName {
        /**
         * The default is an empty list; the city test sets one address before the lookup happens.
         */
        static List<Address> addresses = Collections.emptyList();
        /**
         * The last place name the screen asked to geocode, so a test can check which text was
         * looked up.
         */
        static String name;

        /**
         * Replaces the overload that takes a GeocodeListener and answers at once on the calling
         * thread, ignoring max and the bounds.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
                double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            AddressesByName.name = name;
            listener.onGeocode(addresses);
        }
    }

    /**
     * Tests may stop served.server and put a new server in its place, as the search and city tests
     * do to change or cut off the data mid-test.
     */
    @Rule
    public final Screens.Served served = new Screens.Served(true);
    private HomeActivity home;

    /**
     * The total tile's text shows that the counts request has been answered; reading the other
     * tiles before that could find them empty.
     */
    private void startHome() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> text(R.id.txtTotalBus).equals("Total Buses | 6"));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent and fails unless it targets type; with nothing started,
     * getComponent throws, so it is used only where a start is expected.
     */
    private Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void countsByStatusOpenTheirBusesAndReload() throws Exception {
        startHome();
        assertEquals("2", text(R.id.txtOnRoad));
        assertEquals("1", text(R.id.txtHalt));
        assertEquals("1", text(R.id.txtInActive));
        assertEquals("1", text(R.id.txtIdle));
        assertEquals("1", text(R.id.txtNoSchedule));
        assertEquals("1", text(R.id.txtbattery_off));
        assertEquals("Company:\tRiverside School Transport", text(R.id.txtBranchName));
        // The total of six is also saved in the preferences.
        assertEquals(6, served.prefs.getTotalBusCount());

        home.findViewById(R.id.linearHalt).performClick();
        // Halt maps to VEHICALSTATUS 2 and the Total tile to -1, the same codes BusListTest builds
        // TotalBusActivity with.
        Intent halt = started(TotalBusActivity.class);
        assertEquals(2, halt.getIntExtra("VEHICALSTATUS", 0));
        assertEquals("Halt", halt.getStringExtra("STATUSNAME"));
        assertEquals(7, halt.getIntExtra("COMPANY_ID", 0));
        home.findViewById(R.id.linearTotalBus).performClick();
        Intent total = started(TotalBusActivity.class);
        assertEquals(-1, total.getIntExtra("VEHICALSTATUS", 0));
        // the Total tile lists as many buses as it counts
        RecyclerView buses = Robolectric.buildActivity(TotalBusActivity.class, total).setup().get().findViewById(R.id.rv_busdata);
        waitFor(() -> buses.getAdapter() != null);
        assertEquals(6, buses.getAdapter().getItemCount());

        ((TextView) home.findViewById(R.id.txtOnRoad)).setText("");
        home.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> text(R.id.txtOnRoad).equals("2"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void busTypeFilterReloadsTheCountsAndAnEmptyTileOnlyToasts() throws Exception {
        startHome();
        Spinner types = home.findViewById(R.id.spinner_bustype);
        waitFor(() -> types.getAdapter() != null);
        // Four entries with "All" first; choosing index 1 reloads the counts for that type alone,
        // down to a total of 2.
        assertEquals(4, types.getAdapter().getCount());
        assertEquals("All", types.getAdapter().getItem(0));
        assertEquals("AC Bus", types.getAdapter().getItem(1));

        types.setSelection(1);
        waitFor(() -> text(R.id.txtTotalBus).equals("Total Buses | 2"));
        assertEquals("1", text(R.id.txtOnRoad));
        assertEquals("0", text(R.id.txtIdle));
        // A tile whose count is 0 only toasts and opens nothing, while a non-empty one passes the
        // chosen type on as BusTypeID "1".
        home.findViewById(R.id.linearIdle).performClick();
        assertEquals("Idle No Available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.linearRoad).performClick();
        assertEquals("1", started(TotalBusActivity.class).getStringExtra("BusTypeID"));
    }

    @Test
    public void searchByBusNumberOpensThatBus() throws Exception {
        startHome();
        home.findViewById(R.id.btn_search).performClick();
        AutoCompleteTextView search = home.findViewById(R.id.txtSearchHome);
        waitFor(() -> search.getAdapter() != null);
        // The lowercase fragment "cd56" still yields that one number, so the suggestions match
        // regardless of case and anywhere within the number.
        search.setText("cd56");
        waitFor(() -> search.getAdapter().getCount() == 1);
        assertEquals("GJ01CD5678", ((TextView) search.getAdapter().getView(0, null, null)).getText().toString());

        search.setText("GJ01CD5678");
        // The click passes position 0 and a null view; bus 2 opens even when bus 1 is listed
        // first, as the second half shows, so the bus is found from the field's text and not from
        // the position.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent bus = started(TotalBusActivity.class);
        assertEquals(2, bus.getIntExtra("BM_BusID", 0));
        assertEquals("0", bus.getStringExtra("BusTypeID"));

        // bus 1, now listed first, holds bus 2's number inside its own: bus 2 is still the one opened
        served.server.stop();
        // The new data renames bus 1 to a number that contains bus 2's, so a match on part of the
        // number would hit bus 1 first; only an exact match still opens bus 2.
        served.server = Screens.serve(Screens.data(d -> d.replace("GJ01AB1234", "AGJ01CD5678")));
        // A new adapter shows that the suggestions were reloaded from the new server.
        ListAdapter before = search.getAdapter();
        home.findViewById(R.id.btn_search).performClick();
        waitFor(() -> search.getAdapter() != before);
        search.setText("GJ01CD5678");
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(2, started(TotalBusActivity.class).getIntExtra("BM_BusID", 0));
    }

    @Test
    public void searchByTripOpensTheBusOfThatRoute() throws Exception {
        // Setting "2" makes the search button show the trip field txtSearchHome_Trip instead of
        // the bus-number field.
        served.prefs.setBusSearchSetting("2");
        startHome();
        home.findViewById(R.id.btn_search).performClick();
        AutoCompleteTextView search = home.findViewById(R.id.txtSearchHome_Trip);
        waitFor(() -> search.getAdapter() != null);
        ListAdapter trips = search.getAdapter();
        String route = null;
        for (int i = 0; i < trips.getCount(); i++) {
            String name = ((Heading) trips.getItem(i)).getRouteName();
            // The route whose name contains Maninagar belongs to bus 2, which the click must open.
            if (name.contains("Maninagar")) route = name;
        }
        search.setText(route);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(2, started(TotalBusActivity.class).getIntExtra("BM_BusID", 0));
    }

    @Test
    public void cityAndDistanceOpenTheNearestBusSearchAndEmptyOnesAreRefused() throws Exception {
        startHome();
        AutoCompleteTextView city = home.findViewById(R.id.atv_places);
        EditText km = home.findViewById(R.id.edt_Kilometer);
        // With both fields empty, the city field is the one that gets the error.
        home.findViewById(R.id.btn_Submit).performClick();
        assertNotNull(city.getError());

        Address address = new Address(Locale.getDefault());
        address.setLatitude(23.0225);
        address.setLongitude(72.5714);
        // The answer is prepared before typing, because the lookup happens when a suggestion is
        // picked.
        AddressesByName.addresses = Collections.singletonList(address);
        city.setText("ahmed");
        waitFor(() -> city.getAdapter() != null);
        // the user taps the first suggestion: the field, and the geocoder, get its description
        city.showDropDown();
        // The popup held in the private field mPopup is read by reflection to reach the
        // drop-down's ListView and click its first row as a user would.
        ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(city, "mPopup")).getListView();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals("Ahmedabad, Gujarat, India", city.getText().toString());
        assertEquals("Ahmedabad, Gujarat, India", AddressesByName.name);

        // With the city set, an empty distance and then the decimal 2.5 are both refused with an
        // error and no screen started; 10 then passes.
        home.findViewById(R.id.btn_Submit).performClick();
        assertNotNull(km.getError());
        km.setText("2.5");
        home.findViewById(R.id.btn_Submit).performClick();
        assertNotNull(km.getError());
        assertNull(shadowOf(home).getNextStartedActivity());
        km.setText("10");
        home.findViewById(R.id.btn_Submit).performClick();
        // The nearest-bus search gets the geocoded coordinates, the distance as the typed string,
        // and the company ID.
        Intent nearest = started(CheckNearestBusActivity.class);
        assertEquals(23.0225, nearest.getDoubleExtra("LATITUDE", 0), 1e-6);
        assertEquals(72.5714, nearest.getDoubleExtra("LONGITUDE", 0), 1e-6);
        assertEquals("10", nearest.getStringExtra("DISTANCEKM"));
        assertEquals(7, nearest.getIntExtra("COMPANY_ID", 0));

        // a place lookup that fails leaves no suggestions
        served.server.stop();
        // With the server stopped the place request fails, and a new adapter with no rows shows
        // that the failure replaced the old suggestions.
        ListAdapter found = city.getAdapter();
        city.setText("sur");
        waitFor(() -> city.getAdapter() != found);
        assertEquals(0, city.getAdapter().getCount());
    }

    @Test
    public void pushTokenIsRegisteredWithTheServer() throws Exception {
        startHome();
        // Registration happens after Home opens, so the test waits until the server has kept
        // exactly one push request.
        waitFor(() -> served.server.kept("push").size() == 1);
        Map<String, String> sent = served.server.kept("push").get(0);
        // The token read from FirebaseInstanceId must equal both the one sent and the one saved in
        // the preferences.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, sent.get("RegistrationID"));
        assertEquals(token, served.prefs.getFirebaseToken());
        assertEquals("101", sent.get("UserID"));
        assertEquals("phone-1", sent.get("AndroidID"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        startHome();
        // Each pair is a drawer item and the activity it must start, checked in this order; after
        // the last one, Home, this Home must be finishing.
        Object[][] items = {
                {R.id.linearViewNotification, Activity_ListAdminNotification.class},
                {R.id.linearNotificationSetting, Activity_NotificationSettings.class},
                {R.id.ll_bus_running_report, Activity_Bus_Running.class},
                {R.id.ll_schedule_pickup_report, Activity_Bus_SchedulePickupWiseReportActivity.class},
                {R.id.linear_speed_chart, Activity_Bus_Speed_Chart.class},
                {R.id.linearFAQ, Activity_FAQ.class},
                {R.id.linearFeedback, FeedbackActivity.class},
                {R.id.linear_show_all_bus, ShowAllBusOnMapActivity.class},
                {R.id.linear_near_by, NearByActivityV2.class},
                {R.id.linear_bus_near_by, NearByBusesOnMapActivity.class},
                {R.id.linear_live_bus_tracking, LiveBusTrackingListActivity.class},
                {R.id.linearStoppage_Report, StoppageReportActivity.class},
                {R.id.linearHome, HomeActivity.class}};
        for (Object[] item : items) {
            home.findViewById((Integer) item[0]).performClick();
            started((Class<? extends Activity>) item[1]);
        }
        assertTrue(home.isFinishing());
        // Lets the work posted by the clicks run on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
