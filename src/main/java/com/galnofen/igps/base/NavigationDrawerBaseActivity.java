/*
 * Serves as a base activity that installs a shared navigation-drawer layout with a header, a user
 * summary and a menu of links, and routes each menu tap to another screen or action. onCreate
 * inflates the layout, reads the installed version from the package manager, fills the user labels
 * from AppPreferences and registers this activity as click listener for the menu rows and buttons.
 * onClick closes the drawer, marks the tapped row selected through selectMenuItem and starts the
 * matching activity. The update button instead shows a progress dialog and runs VersionCheckTask,
 * which sends a SOAP request off the main thread, feeds the reply to parseVersionInfo and then
 * shows a dialog chosen by comparing the returned version code and severity with the installed
 * ones. Subclasses reach the shared header and content area through the protected wrapperLayout
 * and the public backButton and headerLogo.
 */
package com.galnofen.igps.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import com.galnofen.igps.R;
import com.galnofen.igps.activity.Activity_Bus_Running;
import com.galnofen.igps.activity.Activity_Bus_SchedulePickupWiseReportActivity;
import com.galnofen.igps.activity.Activity_Bus_Speed_Chart;
import com.galnofen.igps.activity.Activity_FAQ;
import com.galnofen.igps.activity.Activity_ListAdminNotification;
import com.galnofen.igps.activity.Activity_NotificationSettings;
import com.galnofen.igps.activity.FeedbackActivity;
import com.galnofen.igps.activity.HomeActivity;
import com.galnofen.igps.activity.InternetErrorActivity;
import com.galnofen.igps.activity.LiveBusTrackingListActivity;
import com.galnofen.igps.activity.NearByActivityV2;
import com.galnofen.igps.activity.NearByBusesOnMapActivity;
import com.galnofen.igps.activity.RegistrationActivity;
import com.galnofen.igps.activity.ShowAllBusOnMapActivity;
import com.galnofen.igps.activity.StoppageReportActivity;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NavigationDrawerBaseActivity extends AppCompatActivity
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Opened and closed from the start edge by the back button, and closed at the start of onClick
     * so it is not left open behind the next screen.
     */
    private DrawerLayout drawerLayout;
    /**
     * One field is reused for the update, logout and exit dialogs, so each new dialog replaces the
     * reference. The button listeners read this field when clicked, so they cancel whichever
     * dialog was stored last.
     */
    private Dialog dialog;
    /**
     * Created by the update button in onClick and dismissed by VersionCheckTask.onPostExecute once
     * the reply arrives; it stays null until the update button is first tapped.
     */
    private ProgressDialog progressDialog;
    /**
     * Menu rows that each start an activity when tapped; selectMenuItem clears the selected state
     * on all of them before marking the tapped one.
     */
    private LinearLayout homeLayout, viewNotificationLayout, notificationSettingLayout, faqLayout, feedbackLayout,
            showAllBusLayout, nearByLayout, stoppageReportLayout, liveBusTrackingLayout, busNearByLayout,
            busRunningReportLayout, scheduleReportLayout, speedChartLayout;
    /**
     * These two rows start an outside action (share chooser or store page) rather than an app
     * screen, and their onClick branches return before the slide transition.
     */
    private LinearLayout shareLayout, rateLayout;
    /**
     * Content container in the shared layout, left protected so subclasses can place their own
     * views inside the drawer screen.
     */
    protected RelativeLayout wrapperLayout;
    private TextView userNameView, mobileView;
    private PackageInfo packageInfo = null;
    /**
     * Installed version code; it stays 0 if the package lookup in onCreate fails, and it is both
     * sent in the version request and compared with latestVersionCode.
     */
    private int versionCode;
    /**
     * latestVersionCode and updateSeverity hold the raw strings from the last parsed reply.
     * parseVersionInfo never resets them, so a reply lacking the tags leaves the values from an
     * earlier check in place.
     */
    private String versionName, latestVersionCode, updateSeverity;
    private Button logoutButton, updateButton, exitButton;
    private AppPreferences sessionManager;
    /**
     * Used both by VersionCheckTask on a worker thread to send the request and by parseVersionInfo
     * on the main thread to turn the reply into a DOM Document.
     */
    private final SoapClient httpService = new SoapClient();
    /**
     * Builds the request body for the version check from the device id and the installed version.
     */
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    /**
     * Public so subclasses can reach it; its click handling is the drawer toggle set at the end of
     * onCreate.
     */
    public ImageButton backButton;
    public TextView headerLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer_base);

        // Setting up drawer layout
        drawerLayout = findViewById(R.id.drawer_layout);
        // No toolbar is passed, so the toggle only tracks the drawer state. syncState aligns its
        // indicator with whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Initialize views
        backButton = findViewById(R.id.back_btn);
        ImageButton searchButton = findViewById(R.id.btn_search);
        ImageButton refreshButton = findViewById(R.id.btn_refresh);
        headerLogo = findViewById(R.id.header_logo);
        TextView dateDayTextView = findViewById(R.id.tv_dateday);
        wrapperLayout = findViewById(R.id.wrapper);

        // Customizing views
        headerLogo.setText("iGPS");
        // Must exist before the user labels below are filled, since they read from it.
        sessionManager = new AppPreferences(this);
        // If the lookup fails, versionCode stays 0 and versionName stays null, and those values
        // are what the later version check sends and compares.
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        userNameView = findViewById(R.id.tv_userName);
        mobileView = findViewById(R.id.tv_mobile);
        // The user-name label shows the stored branch code, and the mobile label shows the stored
        // user name.
        userNameView.setText(sessionManager.getBranchCode());
        mobileView.setText(sessionManager.getUserName());

        // Menu layout items
        homeLayout = findViewById(R.id.linearHome);
        viewNotificationLayout = findViewById(R.id.linearViewNotification);
        notificationSettingLayout = findViewById(R.id.linearNotificationSetting);
        busRunningReportLayout = findViewById(R.id.ll_bus_running_report);
        scheduleReportLayout = findViewById(R.id.ll_schedule_pickup_report);
        speedChartLayout = findViewById(R.id.linear_speed_chart);
        faqLayout = findViewById(R.id.linearFAQ);

        feedbackLayout = findViewById(R.id.linearFeedback);
        shareLayout = findViewById(R.id.linearShare);
        rateLayout = findViewById(R.id.linearRate);
        updateButton = findViewById(R.id.ivMenuUpdate);
        logoutButton = findViewById(R.id.ivMenuLogout);
        exitButton = findViewById(R.id.ivMenuExit);
        showAllBusLayout = findViewById(R.id.linear_show_all_bus);
        nearByLayout = findViewById(R.id.linear_near_by);
        busNearByLayout = findViewById(R.id.linear_bus_near_by);
        liveBusTrackingLayout = findViewById(R.id.linear_live_bus_tracking);
        stoppageReportLayout = findViewById(R.id.linearStoppage_Report);

        // A view keeps only one click listener, so the lambda set at the end of onCreate replaces
        // this one and back-button taps never reach onClick.
        backButton.setOnClickListener(this);
        // Setting on menu click listeners
        homeLayout.setOnClickListener(this);
        viewNotificationLayout.setOnClickListener(this);
        notificationSettingLayout.setOnClickListener(this);
        busRunningReportLayout.setOnClickListener(this);
        scheduleReportLayout.setOnClickListener(this);
        speedChartLayout.setOnClickListener(this);

        faqLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        showAllBusLayout.setOnClickListener(this);
        nearByLayout.setOnClickListener(this);
        stoppageReportLayout.setOnClickListener(this);
        busNearByLayout.setOnClickListener(this);
        liveBusTrackingLayout.setOnClickListener(this);

        // Toggles the drawer on the start edge: opens it when closed, closes it when open.
        backButton.setOnClickListener(view -> {
            if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.openDrawer(Gravity.START);
            } else {
                drawerLayout.closeDrawer(Gravity.START);
            }
        });
    }

    // Handling check version response
    private static class VersionCheckTask extends AsyncTask<String, String, String> {
        /**
         * The class is static and holds the activity only through a WeakReference, so a pending
         * request does not keep a finished activity in memory. Each callback re-reads the
         * reference and stops when the activity has been collected.
         */
        private final String taskName;
        private final WeakReference<NavigationDrawerBaseActivity> activityRef;

        /**
         * taskName selects how onPostExecute treats the reply; only the name "checkVersionInfo_V2"
         * leads to parsing and a dialog.
         */
        VersionCheckTask(String taskName, NavigationDrawerBaseActivity activity) {
            this.taskName = taskName;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            NavigationDrawerBaseActivity activity = activityRef.get();
            return activity == null ? null : activity.httpService.sendSoapRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the dialogs below can be built and shown directly on the
            // activity.
            NavigationDrawerBaseActivity activity = activityRef.get();
            if (activity == null)
                return;

            // An empty reply is treated as a network failure. The progress dialog is dismissed and
            // InternetErrorActivity is opened with a "caller" extra of "SplashScreen".
            if (result.equals("")) {
                // The dismiss is wrapped in try because progressDialog may be null or detached if
                // its creation in onClick failed or the window is gone.
                try {
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                }

                Intent intent = new Intent(activity, InternetErrorActivity.class);
                intent.putExtra("caller", "SplashScreen");
                activity.startActivity(intent);
            } else {
                // Parsing for check version
                if (taskName.equals("checkVersionInfo_V2")) {
                    try {
                        activity.progressDialog.dismiss();
                    } catch (Exception e) {
                    }

                    // Fills latestVersionCode and updateSeverity from the "VersionName" elements
                    // of the reply before they are compared below.
                    activity.parseVersionInfo(result, "VersionName");

                    // Both values must be non-blank to be compared; otherwise the "latest version"
                    // dialog in the outer else branch is shown.
                    if (activity.latestVersionCode != null
                            && activity.latestVersionCode.trim().length() > 0
                            && activity.updateSeverity != null
                            && activity.updateSeverity.trim().length() > 0) {
                        // Compulsory case, reached only when the server code is newer and severity
                        // is 2. For example, installed 14 against server 15 with severity 2 lands
                        // here, severity 1 goes to the optional branch, and server 14 goes to the
                        // up-to-date branch.
                        if (Integer.parseInt(activity.latestVersionCode) > activity.versionCode
                                && Integer.parseInt(activity.updateSeverity) == 2) {
                            // Compulsory update
                            try {
                                // Each branch only builds the dialog into activity.dialog; showing
                                // it happens once, after all branches.
                                activity.dialog = new Dialog(activity);
                                activity.dialog
                                        .setTitle(
                                                activity.getResources()
                                                        .getString(
                                                                R.string.newupdateavilable));
                                activity.dialog.setContentView(R.layout.exitdialog);
                                // Back cannot cancel it, and with the Not now button hidden the
                                // only way out is the update button.
                                activity.dialog.setCancelable(false);
                                TextView lblMessage = activity.dialog.findViewById(R.id.txtTitle);
                                lblMessage
                                        .setText(
                                                activity.getResources()
                                                        .getString(R.string.newversionavailable));
                                Button btnUpdateNow = activity.dialog.findViewById(R.id.btnPositive);
                                btnUpdateNow
                                        .setText(
                                                activity.getResources()
                                                        .getString(R.string.updatenow));
                                Button btnNotNow = activity.dialog.findViewById(R.id.btnNegative);
                                btnNotNow.setVisibility(View.GONE);

                                // Opens the store page through the market scheme and falls back to
                                // the web store page when no app handles that scheme. The activity
                                // finishes either way.
                                btnUpdateNow.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        activity.dialog.cancel();

                                        try {
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.galnofen.igps")));
                                            activity.finish();
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                    .parse("http://play.google.com/store/apps/details?id=com.galnofen.igps")));
                                            activity.finish();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // Any failure while building returns before the shared show call,
                                // so no dialog appears.
                                return;
                            }
                        } else if (Integer.parseInt(activity.latestVersionCode) > activity.versionCode
                                && Integer.parseInt(activity.updateSeverity) == 1) {
                            // Optional update
                            try {
                                // Optional update: same layout as the compulsory one but with a
                                // visible Not now button, so the user can dismiss it and keep
                                // using the screen.
                                activity.dialog = new Dialog(activity);
                                activity.dialog
                                        .setTitle(
                                                activity.getResources()
                                                        .getString(
                                                                R.string.newupdateavilable));
                                activity.dialog.setContentView(R.layout.exitdialog);
                                activity.dialog.setCancelable(false);
                                TextView lblMessage = activity.dialog
                                        .findViewById(R.id.txtTitle);
                                lblMessage
                                        .setText(activity.getResources()
                                                .getString(R.string.newversionavailable));
                                Button btnUpdateNow = activity.dialog
                                        .findViewById(R.id.btnPositive);
                                btnUpdateNow
                                        .setText(activity.getResources()
                                                .getString(R.string.updatenow));
                                Button btnNotNow = activity.dialog
                                        .findViewById(R.id.btnNegative);
                                btnNotNow.setText(activity.getResources()
                                        .getString(R.string.notnow));

                                btnUpdateNow.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        activity.dialog.cancel();

                                        try {
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.galnofen.igps")));
                                            activity.finish();
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                    .parse("http://play.google.com/store/apps/details?id=com.galnofen.igps")));
                                            activity.finish();
                                        }
                                    }
                                });

                                // Only closes the dialog; the activity stays open and nothing
                                // about the skipped update is stored.
                                btnNotNow.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        activity.dialog.cancel();
                                    }
                                });
                            } catch (Exception e) {
                                return;
                            }
                        } else {
                            // Reached when the server code is not newer or the severity is neither
                            // 1 nor 2, and tells the user they have the latest version.
                            try {
                                activity.dialog = new Dialog(activity);
                                // The no-title feature has to be requested before setContentView,
                                // otherwise the dialog throws.
                                activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                activity.dialog.setContentView(R.layout.exitdialog);
                                activity.dialog.setCancelable(false);
                                TextView lblMessage = activity.dialog
                                        .findViewById(R.id.txtTitle);
                                lblMessage
                                        .setText(activity.getResources()
                                                .getString(
                                                        R.string.youusinglatestversion));
                                Button btnOk = activity.dialog
                                        .findViewById(R.id.btnPositive);
                                btnOk.setText(activity.getResources().getString(R.string.ok));
                                Button btnNotNow = activity.dialog
                                        .findViewById(R.id.btnNegative);
                                btnNotNow.setVisibility(View.GONE);

                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        activity.dialog.cancel();
                                    }
                                });
                            } catch (Exception e) {
                                return;
                            }
                        }
                    } else {
                        // Same "latest version" dialog, used when the reply lacked a usable
                        // version code or severity.
                        try {
                            activity.dialog = new Dialog(activity);
                            activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            activity.dialog.setContentView(R.layout.exitdialog);
                            activity.dialog.setCancelable(false);
                            TextView lblMessage = activity.dialog.findViewById(R.id.txtTitle);
                            lblMessage
                                    .setText(activity.getResources()
                                            .getString(R.string.youusinglatestversion));
                            Button btnOk = activity.dialog.findViewById(R.id.btnPositive);
                            btnOk.setText(activity.getResources().getString(R.string.ok));
                            Button btnNotNow = activity.dialog.findViewById(R.id.btnNegative);
                            btnNotNow.setVisibility(View.GONE);

                            btnOk.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    activity.dialog.cancel();
                                }
                            });
                        } catch (Exception e) {
                            return;
                        }
                    }
                    // Shows the dialog stored by whichever branch ran; the try keeps a failed
                    // show, such as on a finishing window, from crashing the callback.
                    try {
                        activity.dialog.show();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    // Parsing the version info response
    private void parseVersionInfo(String result, String tagName) {
        // Returns a DOM Document for the reply, or null, in which case nothing is parsed and the
        // fields keep their earlier values.
        Document document = httpService.parseXml(result);
        NodeList nodeList = null;

        if (document != null) {
            nodeList = document.getElementsByTagName(tagName);
        }

        if (nodeList != null) {
            if (nodeList.getLength() > 0) {
                // Each matching element writes both fields, so with several "VersionName" elements
                // the values of the last readable one stand.
                for (int i = 0; i <= nodeList.getLength(); i++) {
                    Element e = (Element) nodeList.item(i);

                    try {
                        // Takes the text of the first "version_code" child. A missing child throws
                        // inside the try, which is swallowed and leaves the field unchanged.
                        latestVersionCode = e
                                .getElementsByTagName("version_code").item(0).getTextContent();
                    } catch (Exception ex) {
                    }

                    try {
                        // Read the same way from the first "update_severity" child; onPostExecute
                        // later parses it as an integer and expects 1 or 2 for update prompts.
                        updateSeverity = e
                                .getElementsByTagName("update_severity").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    // Selecting menu item
    private void selectMenuItem(LinearLayout linearLayout) {
        // Every row is cleared before the tapped one is set, so at most one row shows as selected.
        // A new menu row must be added to this list, or its selection would stick.
        homeLayout.setSelected(false);
        viewNotificationLayout.setSelected(false);
        notificationSettingLayout.setSelected(false);
        faqLayout.setSelected(false);
        feedbackLayout.setSelected(false);
        shareLayout.setSelected(false);
        rateLayout.setSelected(false);
        showAllBusLayout.setSelected(false);
        nearByLayout.setSelected(false);
        stoppageReportLayout.setSelected(false);
        liveBusTrackingLayout.setSelected(false);
        busNearByLayout.setSelected(false);

        speedChartLayout.setSelected(false);
        busRunningReportLayout.setSelected(false);
        scheduleReportLayout.setSelected(false);

        // The selected state lets the row's background drawable show its selected look.
        linearLayout.setSelected(true);
    }

    // Sharing app to other apps
    private void shareApp() {
        // The first Intent is replaced on the next line; only the ACTION_SEND intent is used.
        Intent intent = new Intent();
        intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sends plain text holding a store link, wrapped in a chooser titled "Share App" so the
        // user picks the target app.
        intent.putExtra(Intent.EXTRA_TEXT,
                "Download  iGPS  Application from:  http://play.google.com/store/apps/details?id=com.galnofen.igps");
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "Share App"));
    }

    // Called when a view has been clicked.
    @Override
    public void onClick(View v) {
        Intent intent;
        Button dialogButton;

        // Closing first keeps the drawer from staying open when the user returns to this screen
        // after the next activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        // Each branch compares the tapped view id with a menu id; only ids registered in onCreate
        // can arrive here.
        if (v.getId() == R.id.linearHome) {
            selectMenuItem(homeLayout);
            intent = new Intent(this, HomeActivity.class);
            // Clearing the task makes HomeActivity the only activity in a fresh task, and this
            // activity finishes too, so back does not return to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.linearViewNotification) {
            selectMenuItem(viewNotificationLayout);
            // Screens other than home are started on top of this activity, which stays in the back
            // stack.
            intent = new Intent(this, Activity_ListAdminNotification.class);
            startActivity(intent);
        } else if (v.getId() == R.id.linearNotificationSetting) {
            selectMenuItem(notificationSettingLayout);
            intent = new Intent(this, Activity_NotificationSettings.class);
            startActivity(intent);
        } else if (v.getId() == R.id.linear_speed_chart) {
            selectMenuItem(speedChartLayout);
            intent = new Intent(this, Activity_Bus_Speed_Chart.class);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_bus_running_report) {
            selectMenuItem(busRunningReportLayout);
            intent = new Intent(this, Activity_Bus_Running.class);
            startActivity(intent);

        } else if (v.getId() == R.id.ll_schedule_pickup_report) {
            selectMenuItem(scheduleReportLayout);
            intent = new Intent(this, Activity_Bus_SchedulePickupWiseReportActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.linearFAQ) {
            selectMenuItem(faqLayout);
            intent = new Intent(this, Activity_FAQ.class);
            startActivity(intent);
        } else if (v.getId() == R.id.linearFeedback) {
            selectMenuItem(feedbackLayout);
            intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.linear_show_all_bus) {
            selectMenuItem(showAllBusLayout);
            intent = new Intent(this, ShowAllBusOnMapActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.linear_near_by) {
            selectMenuItem(nearByLayout);
            intent = new Intent(this, NearByActivityV2.class);
            startActivity(intent);
        } else if (v.getId() == R.id.linearShare) {
            // Returns early because the chooser is an outside screen and the slide transition at
            // the end is not wanted.
            selectMenuItem(shareLayout);
            shareApp();
            return;
        } else if (v.getId() == R.id.linearRate) {
            selectMenuItem(rateLayout);
            // Opens the store page through the market scheme, falling back to the web page when no
            // app can handle it.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.galnofen.igps")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://play.google.com/store/apps/details?id=com.galnofen.igps")));
            }
            return;
        } else if (v.getId() == R.id.linearStoppage_Report) {
            selectMenuItem(stoppageReportLayout);
            intent = new Intent(this, StoppageReportActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.linear_bus_near_by) {
            selectMenuItem(busNearByLayout);
            intent = new Intent(this, NearByBusesOnMapActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.linear_live_bus_tracking) {
            selectMenuItem(liveBusTrackingLayout);
            intent = new Intent(this, LiveBusTrackingListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.ivMenuUpdate) {
            try {
                // The progress dialog cannot be cancelled, so the user waits until onPostExecute
                // dismisses it. A failure here is swallowed and the request still runs.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            } catch (Exception e) {
            }

            // Runs on the thread-pool executor so it does not queue behind other AsyncTasks. The
            // params are the method name and a body built from the device id, versionName,
            // versionCode and 0, which doInBackground reads as params[0] and params[1].
            new VersionCheckTask("checkVersionInfo_V2",
                    this)
                    .executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            "checkVersionInfo_V2",
                            requestBuilder.checkVersionInfo(sessionManager.getAndroidId(),
                                    versionName, versionCode, 0));
            return;
        } else if (v.getId() == R.id.ivMenuLogout) {
            // Logout asks for confirmation in the shared exit layout with a title and logout
            // message; cancellation by back is disabled, so one of the two buttons must be used.
            dialog = new Dialog(this);
            dialog.setTitle(getResources().getString(R.string.alert));
            dialog.setContentView(R.layout.exitdialog);
            dialog.setCancelable(false);
            TextView lblMessage = dialog.findViewById(R.id.txtTitle);
            lblMessage.setText(getResources().getString(R.string.aresurelogout));
            dialogButton = dialog.findViewById(R.id.btnPositive);
            Button btnNo = dialog.findViewById(R.id.btnNegative);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // All stored preferences are cleared before RegistrationActivity starts in a
                    // cleared task, so the next screen sees no session and back cannot return
                    // here.
                    sessionManager.clearAll();
                    dialog.cancel();
                    Intent loginScreenIntent = new Intent(
                            NavigationDrawerBaseActivity.this,
                            RegistrationActivity.class);
                    loginScreenIntent
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginScreenIntent);
                    finish();
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.show();
            return;
        } else if (v.getId() == R.id.ivMenuExit) {
            // The exit dialog sets no message, so it shows whatever text the layout itself holds;
            // confirming finishes only this activity.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exitdialog);
            dialog.setCancelable(false);
            dialogButton = dialog.findViewById(R.id.btnPositive);
            Button btnNo = dialog.findViewById(R.id.btnNegative);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                    finish();
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.show();
            return;
        } else {
            // Ids not listed above are ignored, with no transition.
            return;
        }

        // Reached only by branches that start an activity and fall through; all other branches
        // return before this point.
        overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Opens notification settings for any popup item, whichever item was tapped, and returns
        // false, reporting the click as not handled.
        Intent intent_notification_setting_screen = new Intent(NavigationDrawerBaseActivity.this, Activity_NotificationSettings.class);
        startActivity(intent_notification_setting_screen);
        return false;
    }

}
