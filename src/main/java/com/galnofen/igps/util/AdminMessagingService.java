package com.galnofen.igps.util;

import app.model.AdminNotification;
import app.storage.NotificationDatabase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the admin push messages: each one is stored as an AdminNotification (the data keys are
 * the admin_notification columns), and the table is kept to 50 rows.
 */
public class AdminMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read. An absent key leaves its field null.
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

        // Inserting before trimming makes the new row count toward the 50-row limit.
        NotificationDatabase notificationStore = new NotificationDatabase(this);
        notificationStore.insertNotification(notification);
        notificationStore.trimNotifications();
    }
}
