package app.model;

/**
 * One admin notification as stored in the admin_notification table.
 */
public class AdminNotification {
    /**
     * Fields come straight from push data keys; any may be null.
     */
    public String smallIcon, bigIcon, title, description, imageBanner, destUrl, expiry, messageType;
}
