/*
 * Shows the recorded run of one bus over a date range as a map and, optionally, a list. onCreate
 * reads the range and the bus from the intent extras, wires the back button and the tab panels,
 * then calls loadRunningData, which shows a blocking progress dialog and sends the SOAP request on
 * RunningDetailsTask. The task hands the reply to onDataLoaded, which closes the dialog and then
 * either opens InternetErrorActivity on an empty reply or parses the "Table" rows into Vehicle
 * records and the "Table1" rows into Stop records. setupPager then passes those lists to new map
 * and list fragments; when Is_From is 1 only the map tab is added, titled with the bus number.
 */
package com.galnofen.igps.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galnofen.igps.R;
import com.galnofen.igps.util.CrashHandler;

import app.bus.fragment.BusRunningListFragment;
import app.bus.fragment.BusRunningMapFragment;
import app.model.Stop;
import app.model.Vehicle;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Activity_Bus_Running_Details extends AppCompatActivity {

    /**
     * Filled by parseRunningRecords from the "Table" rows and sent to the map fragment under
     * "MapData".
     */
    private List<Vehicle> busRunningList;
    /**
     * Filled by parseRunningPoints from the "Table1" rows and sent under "ListData" to both
     * fragments.
     */
    private List<Stop> busPointList;
    /**
     * fromDate and toDate go unchanged into the request; busNo is set only when isFrom is 1 and is
     * then shown in the map tab title.
     */
    private String fromDate, toDate, busNo;
    private TabLayout tabLayout;
    /**
     * Panels outside the pager whose visibility the tab listener switches.
     */
    private View mapView, listView;

    /**
     * This activity's own pager; setupPager is handed the instance set in onCreate.
     */
    private ViewPager viewPager;
    private int busId = 0;
    /**
     * 0 builds both tabs; any other value builds a single map tab. The schedule report screen
     * passes 1 together with Bus_No.
     */
    private int isFrom = 0;
    /**
     * Created in loadRunningData and closed in onDataLoaded on either outcome.
     */
    private ProgressDialog progressDialog;
    private AppPreferences sessionManager;
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final SoapClient xmlService = new SoapClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_running_details);

        // Without extras the dates stay null and busId and isFrom stay 0, so the request is still
        // sent with those values and both tabs are built.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            fromDate = bundle.getString("From_Date");
            toDate = bundle.getString("To_Date");
            busId = bundle.getInt("Bus_Id");
            isFrom = bundle.getInt("Is_From");
            // Bus_No is read only in single-map mode, since that is the only place it is shown.
            if (isFrom == 1) {
                busNo = bundle.getString("Bus_No");
            }
        }
        // This replaces the default handler for every thread in the process, not only for this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "Activity_Bus_Running_Details"));

        sessionManager = new AppPreferences(this);

        ImageButton btnBack = findViewById(R.id.back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // The tabs are linked before any adapter exists; they are filled when setupPager sets the
        // adapter after the reply arrives.
        tabLayout.setupWithViewPager(viewPager);
        mapView = findViewById(R.id.view_map);
        listView = findViewById(R.id.view_list);

        // Both animations load the same slide_down_enter resource; one plays on the map panel and
        // the other on the list panel.
        final Animation myFadeInAnimationRight = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down_enter);

        final Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down_enter);

        // After these steps the map panel is INVISIBLE and the list panel GONE, so neither shows
        // until the tab listener switches one on.
        listView.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.INVISIBLE);

        listView.startAnimation(myFadeInAnimation);
        listView.setVisibility(View.GONE);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Position 1 shows the list panel and position 0 the map panel, as setupPager
                // puts the map fragment first; these two views are separate from the pager pages.
                if (tab.getPosition() == 1) {
                    listView.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.INVISIBLE);
                    listView.startAnimation(myFadeInAnimation);

                }
                if (tab.getPosition() == 0) {

                    mapView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                    mapView.startAnimation(myFadeInAnimationRight);

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // Loading runs at the end of onCreate, after sessionManager exists, because the request
        // reads the company id from it.
        loadRunningData();
    }

    /**
     * Static, so it holds no strong reference to the activity; the WeakReference lets a closed
     * activity be collected while the request runs.
     */
    private static class RunningDetailsTask extends AsyncTask<String, Void, String> {

        private final String taskName;
        private final WeakReference<Activity_Bus_Running_Details> activityRef;

        /**
         * taskName picks the handler in onPostExecute; loadRunningData passes the same string as
         * the SOAP method name.
         */
        public RunningDetailsTask(String taskName, Activity_Bus_Running_Details activity) {
            this.taskName = taskName;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {

            // params must hold the method name at index 0 and the SOAP body at index 1; fewer
            // values throw ArrayIndexOutOfBoundsException.
            String method = params[0], body = params[1];

            Activity_Bus_Running_Details activity = activityRef.get();
            // If the activity is already gone, no request is sent and an empty string is returned.
            if (activity == null) {
                return "";
            }
            return activity.xmlService.sendSoapRequest(method, body);
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the main thread, so onDataLoaded may touch views; if the
            // activity was collected, the result is dropped.
            Activity_Bus_Running_Details activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Only the "IGPS_GPSBusRunning" task is handled; any other name is ignored.
            if (taskName.equals("IGPS_GPSBusRunning")) {
                activity.onDataLoaded(result);
            }
        }
    }

    /**
     * Non-static inner class that serves pages in the order addFragment is called; setupPager adds
     * the map fragment first, so it is page 0.
     */
    class RunningDetailsPagerAdapter extends FragmentPagerAdapter {

        /**
         * fragments and titles are parallel lists that addFragment keeps the same length, so one
         * position indexes both.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        RunningDetailsPagerAdapter(FragmentManager fragmentManager) {
            // With this behavior only the page on screen is moved to the resumed state; the other
            // page stays started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * A null or empty result, which doInBackground also returns when the activity is gone, is
     * treated as a network failure.
     */
    private void onDataLoaded(String result) {

        if (TextUtils.isEmpty(result)) {

            // Closing the dialog is guarded and its exceptions are swallowed, since the dialog may
            // never have been shown if creating it failed.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
//		Ignore the error
            }

            // The error screen is started on top, and this activity stays open behind it.
            startActivity(new Intent(Activity_Bus_Running_Details.this, InternetErrorActivity.class));

        } else {

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
//		Ignore the error
            }

            // Both parsers read the same reply: records come from the "Table" elements and points
            // from the "Table1" elements.
            parseRunningRecords(result, "Table");
            parseRunningPoints(result, "Table1");

            // The pager is built only after both lists are set, because setupPager puts them into
            // the fragment arguments.
            setupPager(viewPager);
        }
    }

    /**
     * Each call starts a fresh list, so a repeated load replaces the records instead of appending
     * to them.
     */
    private void parseRunningRecords(String result, String rootElement) {

        busRunningList = new ArrayList<>();
        Vehicle objVehicle;

        Document doc = xmlService.parseXml(result);
        // If the XML cannot be parsed or has no matching elements, the list stays empty and the
        // fragments receive an empty list.
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(rootElement);
            if (nl != null) {

                if (nl.getLength() > 0) {

                    // NodeList.item returns null for an index out of range, so the null check
                    // skips the last pass, where i equals getLength.
                    for (int i = 0; i <= nl.getLength(); i++) {

                        Element e = (Element) nl.item(i);
                        if (e != null) {

                            objVehicle = new Vehicle();

                            // Each field is read in its own try block: a missing tag makes item(0)
                            // null so getTextContent throws, and non-numeric text makes
                            // parseDouble throw. Only that field is left unset and the record is
                            // still added; for example, a row without LD_Speed still yields a
                            // Vehicle with its coordinates.
                            try {
                                objVehicle.skipId(e.getElementsByTagName("LD_ID").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                objVehicle.setDeviceTime(e.getElementsByTagName("LD_DeviceTime").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                objVehicle.skipPara1(e.getElementsByTagName("Para1").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                objVehicle.skipPara2(e.getElementsByTagName("Para2").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                // Text such as "12.97" becomes 12.97, while empty or non-numeric
                                // text throws and leaves the latitude unset.
                                objVehicle.setLatitude(Double.parseDouble(e.getElementsByTagName("LD_Latitude").item(0).getTextContent()));
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                objVehicle.setLongitude(Double.parseDouble(e.getElementsByTagName("LD_Longitude").item(0).getTextContent()));
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                objVehicle.skipSpeed(e.getElementsByTagName("LD_Speed").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                objVehicle.skipTmpId(e.getElementsByTagName("TMP_ID").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                objVehicle.setStepDistance(e.getElementsByTagName("LD_Distance").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                objVehicle.setVehicleStatus(e.getElementsByTagName("LD_VehicleStatus").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                objVehicle.skipBusNo(e.getElementsByTagName("BM_BusNo").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                objVehicle.skipHeading(e.getElementsByTagName("Heading").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                objVehicle.setLocation(e.getElementsByTagName("LD_Location").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            busRunningList.add(objVehicle);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same steps as parseRunningRecords, but over the "Table1" rows, producing one Stop per row.
     */
    private void parseRunningPoints(String result, String rootElement) {

        busPointList = new ArrayList<>();
        Stop objPoint;

        Document doc = xmlService.parseXml(result);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(rootElement);
            if (nl != null) {

                if (nl.getLength() > 0) {

                    for (int i = 0; i <= nl.getLength(); i++) {

                        Element e = (Element) nl.item(i);
                        // A Stop is created for every index, but it is added only when the element
                        // exists.
                        objPoint = new Stop();

                        if (e != null) {

                            try {
                                objPoint.setLatitude(Double.parseDouble(e.getElementsByTagName("LD_Latitude").item(0).getTextContent()));
                            } catch (Exception e1) {
//		Ignore the error
                            }

                            try {
                                objPoint.setLongitude(Double.parseDouble(e.getElementsByTagName("LD_Longitude").item(0).getTextContent()));
                            } catch (Exception e1) {
//		Ignore the error
                            }

                            try {
                                objPoint.setDate(e.getElementsByTagName("DeviceDate").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }

                            try {
                                objPoint.setTime(e.getElementsByTagName("DeviceTime").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }
                            try {
                                objPoint.setLocation(e.getElementsByTagName("LD_Location").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }

                            try {
                                objPoint.setIdleTime(e.getElementsByTagName("IdleTime").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }

                            try {
                                objPoint.ignoreNextMoveId(e.getElementsByTagName("NextMoveID").item(0).getTextContent());
                            } catch (Exception e1) {
//		Ignore the error
                            }

                            busPointList.add(objPoint);
                        }
                    }
                }
            }
        }
    }

    private void loadRunningData() {

        try {
            // The dialog is not cancelable, so the user cannot close it; only onDataLoaded does.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e1) {
//		Ignore the error
        }

        // busId is 0 when the intent carried no Bus_Id.
        String soapBody = requestBuilder.gpsBusRunning(sessionManager.getCompanyId(), fromDate, toDate, busId);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new RunningDetailsTask("IGPS_GPSBusRunning", this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "IGPS_GPSBusRunning", soapBody);
    }

    private void setupPager(ViewPager viewPager) {

// === Creating and Adding Fragments === //
        Fragment fragment1 = new BusRunningMapFragment();
        Bundle bundle1 = new Bundle();
        // The casts succeed because both parsers assign ArrayList, which implements Serializable.
        bundle1.putSerializable("MapData", (Serializable) busRunningList);
        bundle1.putSerializable("ListData", (Serializable) busPointList);
        fragment1.setArguments(bundle1);

        Fragment fragment2 = new BusRunningListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("ListData", (Serializable) busPointList);
        fragment2.setArguments(bundle2);

        RunningDetailsPagerAdapter adapter = new RunningDetailsPagerAdapter(getSupportFragmentManager());

        // For isFrom 0 the map is page 0 and the list is page 1, matching the tab listener;
        // otherwise the list fragment is built but not added.
        if (isFrom == 0) {
            adapter.addFragment(fragment1, "Map View");
            adapter.addFragment(fragment2, "List View");
        } else {
            adapter.addFragment(fragment1, "Map View :  " + busNo);
        }

        viewPager.setAdapter(adapter);
    }
}
