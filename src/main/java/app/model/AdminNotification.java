package app.model;

import java.io.Serializable;

/**
 * One admin notification as stored in the admin_notification table.
 */
public class AdminNotification implements Serializable {
    public String smallIcon, bigIcon, title, description, imageBanner, destUrl, expiry, messageType;
}
