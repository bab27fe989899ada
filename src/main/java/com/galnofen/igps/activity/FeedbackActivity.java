/*
 * Collects user feedback in a form, checks it on the main thread and sends it as a SOAP request
 * from a background task. onCreate puts the layout into the base container, reads the device ID
 * and app version, fills two spinners and wires the send button. Only when every check passes does
 * a click show a blocking progress dialog and start SendFeedbackTask. The task posts the request;
 * an empty reply opens the connection error screen, while any other reply is parsed by
 * extractStatusMessage into statusMessage and shown in a dialog whose Ok button restarts
 * HomeActivity in a fresh task.
 */
package com.galnofen.igps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import com.galnofen.igps.R;
import com.galnofen.igps.base.BaseActivity;
import com.galnofen.igps.util.CrashHandler;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeedbackActivity extends BaseActivity {
    /**
     * Builds the request text; webServiceClient below both posts it from the background task and
     * parses the reply.
     */
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final SoapClient webServiceClient = new SoapClient();
    private final BaseActivity baseHelper = new BaseActivity();

    /**
     * Holds a single entry, so this spinner can only ever select "Android APP"; the request passes
     * that literal itself.
     */
    private final String[] feedbackTypes = new String[]{"Android APP"};
    private final String[] subjects = new String[]{"Application", "Other"};

    private TextView currentVersionView;
    private Spinner feedbackTypeSpinner, subjectSpinner;
    private EditText nameField, phoneField, emailField, commentField;
    private Button sendButton;

    private ArrayAdapter<String> feedbackTypeAdapter;
    private ArrayAdapter<String> subjectAdapter;
    /**
     * Set by the spinner listeners; the subject spinner reports its initial position 0 on layout,
     * so selectedSubject is "Application" before the user picks anything.
     */
    private String selectedFeedbackType, selectedSubject;

    /**
     * Starts empty and is reset to empty when the preferences give null, so the text never reads
     * "null".
     */
    private String androidId = "";
    private String versionName;
    private String versionCode;
    private String appVersion;
    private String comment;
    private String feedbackBody;
    private String statusMessage;
    private AppPreferences deviceInfo;
    private Dialog feedbackDialog;
    private ProgressDialog progressDialog;
    private PackageInfo packageInfo = null;

    /**
     * Parses the reply, visits each element named rootNode and copies the text of its first
     * StatusMsg child into statusMessage, so the last matching element wins. A reply that fails to
     * parse, has no such element or lacks StatusMsg leaves statusMessage unchanged; the exception
     * from a missing child is swallowed.
     */
    public void extractStatusMessage(String response, String rootNode) {
        NodeList nodes = null;
        Document document = webServiceClient.parseXml(response);
        if (document != null) {
            nodes = document.getElementsByTagName(rootNode);
        }
        if (nodes != null && nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                if (element != null) {
                    try {
                        statusMessage = element.getElementsByTagName("StatusMsg").item(0).getTextContent();
                    } catch (Exception localException) {
                    }
                }

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activity_feedback, contentWrapper, true);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread reach
        // CrashHandler from here on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(FeedbackActivity.this, "Feedback Activity"));

        baseHelper.refreshButton = findViewById(R.id.btn_refresh);
        // Hidden because this screen has nothing to refresh.
        baseHelper.refreshButton.setVisibility(View.INVISIBLE);

        deviceInfo = new AppPreferences(this);

        baseHelper.backButton = findViewById(R.id.back_btn);
        baseHelper.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        androidId = deviceInfo.getAndroidId();
        if (androidId == null) {
            androidId = "";
        }

        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        // For example, versionName "1.4" and versionCode 12 give "1.4(12)".
        appVersion = versionName
                + "(" + versionCode + ")";
        currentVersionView = findViewById(R.id.tv_currentVersion);
        feedbackTypeSpinner = findViewById(R.id.sp_feedbackType);
        subjectSpinner = findViewById(R.id.sp_subject);
        nameField = findViewById(R.id.fb_et_name);
        phoneField = findViewById(R.id.fb_et_phone);
        emailField = findViewById(R.id.fb_et_email);
        commentField = findViewById(R.id.fb_et_comment);
        sendButton = findViewById(R.id.btnFeedBack);

        currentVersionView.setText(appVersion);

        feedbackTypeAdapter = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, feedbackTypes);
        feedbackTypeAdapter
                .setDropDownViewResource(R.layout.autocomplete_items);
        feedbackTypeSpinner.setAdapter(feedbackTypeAdapter);
        feedbackTypeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        selectedFeedbackType = feedbackTypeAdapter.getItem(position);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        subjectAdapter = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, subjects);
        subjectAdapter.setDropDownViewResource(R.layout.autocomplete_items);
        subjectSpinner.setAdapter(subjectAdapter);
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                selectedSubject = subjectAdapter.getItem(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Lets the comment field scroll by itself inside its scrolling parent
        commentField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.fb_et_comment) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // On finger lift the parent regains interception. Returning false still lets
                    // the EditText handle the touch itself, for scrolling and cursor placement.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(
                                    false);
                            break;
                    }
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                String errorMessage = null;

                // Checks run in a fixed order and the first failure sets the only message shown:
                // empty name, phone or email, then phone format, then email format, then empty
                // comment.
                if (nameField.getText().toString().length() <= 0
                        || phoneField.getText().toString().length() <= 0
                        || emailField.getText().toString().length() <= 0) {

                    errorMessage = "Please, Fill All The Fields !!!";

                } else {
                    // Requires exactly ten digits, so "9876543210" passes while "+919876543210" or
                    // "98765 43210" fail.
                    if (!phoneField.getText().toString().matches("^[0-9]{10}$")) {
                        errorMessage = "Please, Enter Valid Mobile Number !!!";

                    } else {
                        String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+";
                        if (!emailField.getText().toString()
                                .matches(emailPattern)) {
                            errorMessage = "Please, Enter Valid Email Adress !!!";

                        } else {
                            if (commentField.getText().toString().length() <= 0) {
                                errorMessage = "Please, Fill All The Fields !!!";

                            } else {
                                comment = commentField.getText().toString();
                                // Cleared so a reply without StatusMsg does not show the message
                                // left from an earlier send.
                                statusMessage = "";
                                feedbackBody = "Android ID: " + androidId
                                        + "\nApplication Version: " + appVersion
                                        + "\nComment: " + comment;

                                // The dialog cannot be cancelled and stays up until onPostExecute
                                // dismisses it. If creating it throws, the error is swallowed and
                                // the request is still sent.
                                try {
                                    progressDialog = new ProgressDialog(FeedbackActivity.this);
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setMessage("Sending info...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                } catch (Exception localException1) {
                                }

                                // The action name goes in twice. The constructor copy picks the
                                // branch in onPostExecute, while params[0] is the SOAP action for
                                // the request. The request reads the version from packageInfo
                                // directly and sends the comment trimmed, although the emptiness
                                // check above used the untrimmed text.
                                new SendFeedbackTask("Send_AppFeedback", FeedbackActivity.this)
                                        .execute("Send_AppFeedback",
                                                requestBuilder.sendAppFeedback(
                                                        deviceInfo.getAndroidId(),
                                                        packageInfo.versionName,
                                                        packageInfo.versionCode,
                                                        deviceInfo.getCompanyId(),
                                                        deviceInfo.getBranchId(),
                                                        deviceInfo.getBranchUserId(),
                                                        "Android APP",
                                                        selectedSubject, nameField.getText()
                                                                .toString(),
                                                        emailField.getText().toString(), phoneField
                                                                .getText().toString(), commentField
                                                                .getText().toString().trim()));
                            }
                        }
                    }
                }

                if (errorMessage != null) {
                    Toast.makeText(FeedbackActivity.this, errorMessage,
                            Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Static and holding only a weak reference, so a running request does not keep a closed
     * activity in memory.
     */
    private static class SendFeedbackTask extends AsyncTask<String, Void, String> {

        private final String actionName;
        private final WeakReference<FeedbackActivity> activityRef;

        SendFeedbackTask(String actionName, FeedbackActivity activity) {
            this.actionName = actionName;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            // Like onPostExecute, a collected activity is left alone: nothing is sent.
            FeedbackActivity activity = activityRef.get();
            if (activity == null) {
                return "";
            }
            // Runs on the background thread; params[1] is the request text built in the click
            // handler.
            return activity.webServiceClient.sendSoapRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String response) {
            FeedbackActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A null or empty reply is treated as a failed connection.
            if (TextUtils.isEmpty(response)) {

                try {
                    if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                        activity.progressDialog.dismiss();
                    }
                } catch (Exception localException) {
                }

                // Started without extras, so InternetErrorActivity falls back to its "other"
                // caller and, once connected, simply finishes back to this screen.
                activity.startActivity(new Intent(activity, InternetErrorActivity.class));
            } else {
                // Any other actionName leaves the progress dialog showing, because only this
                // branch dismisses it.
                if (actionName.equals("Send_AppFeedback")) {
                    try {
                        if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                            activity.progressDialog.dismiss();
                        }
                    } catch (Exception localException1) {
                    }
                    // Parsed only after the progress dialog is gone, so the status dialog below is
                    // not covered by it.
                    activity.extractStatusMessage(response, "Feedback");


                    try {
                        // Stored on the activity so the Ok listener can cancel the same dialog.
                        activity.feedbackDialog = new Dialog(activity);
                        activity.feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        activity.feedbackDialog.setContentView(R.layout.exitdialog);
                        activity.feedbackDialog.setCancelable(false);
                        TextView headerText = (TextView) activity.feedbackDialog.findViewById(R.id.txtTitle);
                        headerText.setText(activity.statusMessage);
                        Button negativeButton = (Button) activity.feedbackDialog.findViewById(R.id.btnNegative);
                        // Hiding the negative button leaves Ok as the only way out, since the
                        // dialog is not cancelable.
                        negativeButton.setVisibility(View.GONE);
                        Button positiveButton = (Button) activity.feedbackDialog.findViewById(R.id.btnPositive);
                        positiveButton.setText("Ok");
                        positiveButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                activity.feedbackDialog.cancel();
                                Intent intent = new Intent(activity, HomeActivity.class);
                                // These flags clear the back stack so HomeActivity becomes the
                                // only screen, and finish() then ends this one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(intent);
                                activity.finish();

                            }
                        });
                        activity.feedbackDialog.show();

                    } catch (Exception localException2) {
                    }
                }
            }
        }
    }
}
