package com.galnofen.igps.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.model.AdminNotification;
import app.storage.NotificationDatabase;

import com.galnofen.igps.R;
import com.galnofen.igps.activity.Activity_ListAdminNotification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the admin push messages: each one is stored as an AdminNotification (the data keys are
 * the admin_notification columns), the table is kept to 50 rows, and a notification opens the list.
 */
public class AdminMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        AdminNotification notification = new AdminNotification();
        notification.smallIcon = data.get("smallicon");
        notification.bigIcon = data.get("bigicon");
        notification.title = data.get("title");
        notification.description = data.get("description");
        notification.imageBanner = data.get("imagebanner");
        notification.destUrl = data.get("desturl");
        notification.expiry = data.get("expiry");
        notification.messageType = data.get("messagetype");

        NotificationDatabase notificationStore = new NotificationDatabase(this);
        notificationStore.insertNotification(notification);
        notificationStore.trimNotifications();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("admin", "Admin notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, Activity_ListAdminNotification.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        manager.notify(1, new NotificationCompat.Builder(this, "admin")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notification.title)
                .setContentText(notification.description)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
