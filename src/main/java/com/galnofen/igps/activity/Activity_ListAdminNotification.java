/*
 * Loads the stored admin notifications on a worker thread and lists them in a RecyclerView, with a
 * confirmed "clear all" action. onCreate inflates the layout into the base activity's
 * contentWrapper, wires the back and clear-all controls, shows a progress dialog the user cannot
 * dismiss, and then starts LoadNotificationsTask. The task reads from NotificationDatabase in
 * doInBackground and passes the list to showNotifications, which posts the adapter update to the
 * UI thread. onPostExecute then closes the dialog. The task and the click handlers share the
 * notifications list and the database handle.
 */
package com.galnofen.igps.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NotificationAdapter;
import app.model.AdminNotification;
import app.storage.NotificationDatabase;

import com.galnofen.igps.R;
import com.galnofen.igps.base.BaseActivity;
import com.galnofen.igps.util.CrashHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * @purpose display the Admin notification
 */
public class Activity_ListAdminNotification extends BaseActivity {
    /**
     * Only the back-button view backButton of this instance is used; it is assigned in onCreate before its
     * listener is attached.
     */
    private final BaseActivity baseHelper = new BaseActivity();
    private RecyclerView recyclerView;
    private List<AdminNotification> notifications;
    private ProgressDialog progressDialog2;
    private TextView clearAllView;
    private NotificationDatabase notificationStore;

    /**
     * This runs through runOnUiThread because it is called from doInBackground. A null or empty
     * list hides the clear-all link and shows a toast instead of setting an adapter.
     */
    private void showNotifications() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (notifications != null && notifications.size() > 0) {
                        clearAllView.setVisibility(View.VISIBLE);
                        NotificationAdapter notificationAdapter = new NotificationAdapter(Activity_ListAdminNotification.this, notifications);
                        recyclerView.setAdapter(notificationAdapter);
                    } else {
                        clearAllView.setVisibility(View.GONE);
                        Toast.makeText(Activity_ListAdminNotification.this, "No Data Found", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    public void onBackPressed() {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated layout to contentWrapper, so the findViewById calls
        // below can find its views.
        layoutInflater.inflate(R.layout.activity_displaynotification, contentWrapper, true);
        // This replaces the process-wide default handler, so it covers uncaught exceptions on
        // every thread, including the task's worker thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "Activity_ListAdminNotification"));
        clearAllView = findViewById(R.id.txtClearAll);
        recyclerView = findViewById(R.id.rv_notification);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list stays empty until the task replaces it with the stored notifications.
        notifications = new ArrayList<>();
        baseHelper.backButton = findViewById(R.id.back_btn);
        baseHelper.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity_ListAdminNotification.this.finish();
            }
        });
        try {
            // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
            progressDialog2 = new ProgressDialog(this);
            progressDialog2.setMessage("Loading...");
            progressDialog2.setCancelable(false);
            progressDialog2.show();
        } catch (Exception ex) {
        }
        clearAllView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_ListAdminNotification.this);
                builder.setTitle("Recent List Clear");
                builder.setMessage("Are you sure want to clear all recent items?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The store is wiped and the adapter is detached, so the list empties
                        // without a reload. The in-memory notifications list itself is left
                        // unchanged.
                        notificationStore.clearNotifications();
                        recyclerView.setAdapter(null);
                        clearAllView.setVisibility(View.GONE);
                        Toast.makeText(Activity_ListAdminNotification.this, "Successfully clear recent notifications", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
        // The clear-all listener registered above reads this field only when clicked. The task
        // needs it set before execute runs.
        notificationStore = new NotificationDatabase(this);
        try {
            new LoadNotificationsTask().execute(new String[0]);
        } catch (Exception ex) {
        }
    }

    class LoadNotificationsTask extends AsyncTask<String, String, String> {
        LoadNotificationsTask() {
        }

        protected String doInBackground(String... strArr) {
            // This runs off the UI thread and overwrites the shared field that showNotifications
            // reads.
            notifications = notificationStore.getNotifications();
            showNotifications();
            return null;
        }

        protected void onPostExecute(String str) {
            try {
                // The dialog is dismissed only if it is still showing, because its creation may
                // have failed in onCreate.
                if (progressDialog2 != null && progressDialog2.isShowing()) {
                    progressDialog2.dismiss();
                }
            } catch (Exception ex) {
            }
        }
    }
}
