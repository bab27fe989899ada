/*
 * Shows the per-alert push-notification rights fetched over SOAP and lets the user switch them all
 * at once, alongside two display preferences kept in AppPreferences. onCreate restores the
 * bus-search radio and the page-size spinner, reads the company, branch and branch-user ids, and
 * starts an AlertRightsTask for Get_GCMAlertRights. The select-all checkbox sends
 * Set_GCMAlertRights for alert id 0 with the checkbox state. Each task runs its request on the
 * thread pool. onPostExecute then rebuilds settings through parseSettings, binds
 * NotificationAdapter2, and ticks select-all when every listed alert is active. enabledCount and
 * progressDialog3 are shared between onCreate, the click handler and the task, so both request
 * paths zero the counter and open a new dialog first.
 */
package com.galnofen.igps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NotificationAdapter2;
import app.model.Tally;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import com.galnofen.igps.R;
import com.galnofen.igps.base.BaseActivity;
import com.galnofen.igps.util.CrashHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * @purpose Notification settings process
 */
public class Activity_NotificationSettings extends BaseActivity {
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final SoapClient soapClient = new SoapClient();
    private final BaseActivity baseHelper = new BaseActivity();
    /**
     * These are the page sizes offered. savePaging stores the chosen value together with its
     * position, and that position is later used as an index back into this array.
     */
    private final String[] recordCountOptions = {"10", "20", "30", "40", "50", "78", "100", "125", "150", "175", "200"};
    private RecyclerView settingsList;
    private List<Tally> settings;
    private ProgressDialog progressDialog3;
    private int companyId;
    private int branchId;
    private int branchUserId;
    private RadioButton busNumberRadio;
    private RadioButton busTripRadio;
    private AppPreferences settingsStore;
    private Spinner recordCountSpinner;
    private RadioGroup busNumberTripGroup;
    private ArrayAdapter<String> recordCountAdapter;
    /**
     * This holds the number of listed alerts with isActive 1 from the latest parse. It is compared
     * with settings.size() to decide the select-all state.
     */
    private int enabledCount = 0;
    private CheckBox selectAllCheckBox;

    /**
     * Rebuilds settings from the response XML, one Tally per tagName element: GCMAM_ID to alertId,
     * GCMAM_AlertName to alertName, ISActive to isActive. A missing or non-numeric field leaves that
     * member at its default. Elements whose alertId is 0 are not added. enabledCount is never reset
     * here, so callers zero it before each request.
     */
    private void parseSettings(String settingsXml, String tagName) {
        // The list is replaced on every parse, so a Set response shows the server's full list
        // rather than appending to the old one.
        this.settings = new ArrayList<>();
        Document document = this.soapClient.parseXml(settingsXml);
        NodeList nodeList = null;
        if (document != null) {
            nodeList = document.getElementsByTagName(tagName);
        }
        // A null document or a tag with no matches leaves settings empty, which later triggers the
        // "No Data Available" toast.
        if (!(nodeList == null || nodeList.getLength() <= 0)) {
            // The bound includes getLength(). For 3 matches, i = 3 makes item return null, and the
            // null check skips it.
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element item = (Element) nodeList.item(i);
                if (item != null) {
                    Tally tally = new Tally();
                    try {
                        // If GCMAM_ID is missing, item(0) is null and the exception is swallowed.
                        // alertId then stays 0, so the element is neither listed nor counted.
                        tally.alertId = Integer.parseInt(item.getElementsByTagName("GCMAM_ID").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        tally.alertName = item.getElementsByTagName("GCMAM_AlertName").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        tally.isActive = Integer.parseInt(item.getElementsByTagName("ISActive").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    if (tally.alertId != 0) {
                        this.settings.add(tally);
                    }
                    // Counted only for listed entries, so "select all" is checked when every
                    // shown alert is enabled.
                    if (tally.alertId != 0 && tally.isActive == 1) {
                        this.enabledCount++;
                    }
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.activity_notificationsettings, contentWrapper, true);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "Activity_NotificationSettings"));
        selectAllCheckBox = findViewById(R.id.chkSelectNotification);
        settingsList = findViewById(R.id.rv_settings);
        settingsList.setLayoutManager(new LinearLayoutManager(this));
        settingsStore = new AppPreferences(this);
        recordCountSpinner = findViewById(R.id.spnDisplayRecord);
        busTripRadio = findViewById(R.id.rdb_bus_trip);
        busNumberRadio = findViewById(R.id.rdb_bus_number);
        busNumberTripGroup = findViewById(R.id.rdg_bus_number_trip);
        // A stored "1" selects the bus-number option, and any other value selects bus trip. The
        // radio is set before the change listener exists, so restoring it does not trigger
        // navigation.
        if (settingsStore.getBusSearchSetting().equals("1")) {
            busNumberRadio.setChecked(true);
        } else {
            busTripRadio.setChecked(true);
        }
        busNumberTripGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CharSequence buttonText = ((RadioButton) findViewById(group.getCheckedRadioButtonId())).getText();
                // The stored value depends on the checked button's label. "Bus Number" stores "1",
                // and every other label stores "2".
                if (buttonText.equals("Bus Number")) {
                    settingsStore.setBusSearchSetting("1");
                } else {
                    settingsStore.setBusSearchSetting("2");
                }
                // After each change, HomeActivity is brought to the front with CLEAR_TOP and this
                // screen finishes.
                Intent intent = new Intent(Activity_NotificationSettings.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // The anonymous subclass only adds a background to each drop-down row. The closed spinner
        // view is left as the base adapter builds it.
        recordCountAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.item_displayrecord, recordCountOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                dropDownView.setBackgroundResource(R.drawable.bg_spineritem);
                return dropDownView;
            }
        };
        recordCountSpinner.setAdapter(recordCountAdapter);
        recordCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedRecordCount = Integer.parseInt(recordCountSpinner.getSelectedItem()
                        .toString());
                // Both the numeric value and its index are saved. For example, choosing "78" at
                // position 5 stores 78 and 5.
                settingsStore.savePaging(selectedRecordCount, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        recordCountSpinner.setSelection(settingsStore.getPagePosition());
        baseHelper.backButton = findViewById(R.id.back_btn);
        baseHelper.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity_NotificationSettings.this.finish();
            }
        });
        // The counter is zeroed before the first request because parseSettings only increments it.
        enabledCount = 0;
        try {
            progressDialog3 = new ProgressDialog(this);
            progressDialog3.setMessage("Loading Notification Settings...");
            progressDialog3.setCancelable(false);
            progressDialog3.setIndeterminate(true);
            progressDialog3.show();
        } catch (Exception ex) {
        }
        // These ids are cached for the Get request. The select-all handler reads them again from
        // the store.
        companyId = settingsStore.getCompanyId();
        branchId = settingsStore.getBranchId();
        branchUserId = settingsStore.getBranchUserId();
        // The action name goes to the constructor and is also the first parameter, which
        // doInBackground reads. The second parameter is the request body.
        new AlertRightsTask("Get_GCMAlertRights", this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Get_GCMAlertRights", requestBuilder.getAlertRights(settingsStore.getAndroidId(), companyId, branchId, branchUserId));
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A checked box sends 1 and an unchecked box sends 0. This is read after the click
                // has already toggled the box.
                int isActive = Activity_NotificationSettings.this.selectAllCheckBox.isChecked() ? 1 : 0;
                enabledCount = 0;
                try {
                    progressDialog3 = new ProgressDialog(Activity_NotificationSettings.this);
                    progressDialog3.setMessage("Loading Notification Settings...");
                    progressDialog3.setCancelable(false);
                    progressDialog3.setIndeterminate(true);
                    progressDialog3.show();
                } catch (Exception ex) {
                }
                // The response is handled the same way as Get, so the list is rebuilt from
                // whatever rights the server returns after the update.
                new AlertRightsTask("Set_GCMAlertRights", Activity_NotificationSettings.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Set_GCMAlertRights", requestBuilder.setAlertRights(
                        settingsStore.getAndroidId(),
                        settingsStore.getCompanyId(),
                        settingsStore.getBranchId(),
                        settingsStore.getBranchUserId(),
                        0,
                        isActive
                ));
            }
        });
    }

    /**
     * The task is static and holds only a WeakReference, so a running request does not keep a
     * finished activity alive.
     */
    private static class AlertRightsTask extends AsyncTask<String, Void, String> {
        private final WeakReference<Activity_NotificationSettings> settingsRef;
        private String actionName;

        AlertRightsTask(String actionName, Activity_NotificationSettings activity) {
            this.actionName = actionName;
            this.settingsRef = new WeakReference<>(activity);
        }

        protected String doInBackground(String... strArr) {
            // The first parameter overrides the name given to the constructor, and onPostExecute
            // branches on it.
            actionName = strArr[0];
            // Reached on a worker thread; a collected activity sends nothing.
            Activity_NotificationSettings activity = settingsRef.get();
            if (activity == null) {
                return "";
            }
            // The raw response string is returned. onPostExecute treats an empty string as a
            // failed request.
            return activity.soapClient.sendSoapRequest(strArr[0], strArr[1]);
        }

        protected void onPostExecute(String result) {
            Activity_NotificationSettings activity = settingsRef.get();
            if (activity == null) {
                return;
            }
            // An empty result closes the dialog and opens InternetErrorActivity instead of
            // parsing.
            if (result.equals("")) {
                try {
                    if (activity.progressDialog3 != null && activity.progressDialog3.isShowing()) {
                        activity.progressDialog3.dismiss();
                    }
                } catch (Exception ex) {
                }
                activity.startActivity(new Intent(activity, InternetErrorActivity.class));
            } else if (actionName.equals("Get_GCMAlertRights")) {
                try {
                    if (activity.progressDialog3 != null && activity.progressDialog3.isShowing()) {
                        activity.progressDialog3.dismiss();
                    }
                } catch (Exception ex) {
                }
                try {
                    // Parsing rebuilds settings and adds to the enabledCount that was zeroed
                    // before this request.
                    activity.parseSettings(result, "GCMRights");
                    if (activity.settings != null && activity.settings.size() > 0) {
                        NotificationAdapter2 adapter = new NotificationAdapter2(activity, activity.settings);
                        activity.settingsList.setAdapter(adapter);
                    } else {
                        Toast.makeText(activity, "No Data Available", Toast.LENGTH_LONG).show();
                    }
                    // If 4 alerts are listed and all 4 are active, the box is checked. With 0
                    // listed it is never checked, and this code never unchecks it.
                    if (activity.settings.size() == activity.enabledCount && activity.enabledCount > 0) {
                        try {
                            activity.selectAllCheckBox.setChecked(true);
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception ex) {
                }
            } else if (actionName.equals("Set_GCMAlertRights")) {
                try {
                    if (activity.progressDialog3 != null && activity.progressDialog3.isShowing()) {
                        activity.progressDialog3.dismiss();
                    }
                } catch (Exception ex) {
                }
                try {
                    // The Set path parses with the same tag name, so the adapter shows the rights
                    // as returned after the update.
                    activity.parseSettings(result, "GCMRights");
                    if (activity.settings != null && activity.settings.size() > 0) {
                        NotificationAdapter2 adapter = new NotificationAdapter2(activity, activity.settings);
                        activity.settingsList.setAdapter(adapter);
                    } else {
                        Toast.makeText(activity, "No Data Available", Toast.LENGTH_LONG).show();
                    }
                    if (activity.settings.size() == activity.enabledCount && activity.enabledCount > 0) {
                        try {
                            activity.selectAllCheckBox.setChecked(true);
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }
}
