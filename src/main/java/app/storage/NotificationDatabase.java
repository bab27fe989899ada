/*
 * Keeps received notifications in a local SQLite table: insertNotification adds a row,
 * getNotifications returns up to 50 of the newest, trimNotifications drops the oldest once the
 * count passes 50, and clearNotifications empties the table. The database is opened per call and
 * closed at the end of that call's normal path.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.AdminNotification;

import java.util.ArrayList;
import java.util.List;

public class NotificationDatabase extends SQLiteOpenHelper {

    public NotificationDatabase(Context context) {
        // Version 1 of the database file iGPSDatabase; raising this number makes onUpgrade run on
        // existing installs.
        super(context, "iGPSDatabase", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // AUTOINCREMENT keeps ids rising and never reuses them, so the smallest id is the oldest
        // row and ordering by id descending gives newest first.
        database.execSQL("CREATE TABLE IF NOT EXISTS admin_notification ( notification_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "smallicon text ,bigicon text ,title text ,description text ,imagebanner text ,desturl text ,expiry text ,messagetype text );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every stored notification is lost before onCreate
        // rebuilds it.
        database.execSQL("DROP TABLE IF EXISTS admin_notification");
        onCreate(database);
    }

    public void clearNotifications() {
        try {
            // Any failure here is swallowed, so callers cannot tell whether the table was emptied.
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL("Delete From admin_notification");
            database.close();
        } catch (Exception ignored) {
        }

    }

    // Once more than 50 rows are stored, deletes the oldest one; returns 1 if a row was deleted.
    public int trimNotifications() {
        SQLiteDatabase database = this.getWritableDatabase();
        int deleted = 0;
        try {
            Cursor allRows = database.rawQuery("SELECT * FROM admin_notification", null);
            // Trims only past 50 rows and removes just one per call: with 53 rows, one call leaves
            // 52.
            if (allRows.getCount() > 50) {
                Cursor oldest = database.rawQuery(" SELECT  MIN(notification_id) FROM admin_notification", null);
                if (oldest.getCount() > 0) {
                    oldest.moveToFirst();
                    // Deletes by the MIN id passed as a bound argument, so only that single row
                    // goes.
                    database.delete("admin_notification", "notification_id=?", new String[]{oldest.getString(0)});
                    deleted = 1;
                }
                oldest.close();
            }
            allRows.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        database.close();
        return deleted;
    }

    public List<AdminNotification> getNotifications() {
        SQLiteDatabase database = this.getWritableDatabase();
        List<AdminNotification> notifications = new ArrayList<>();

        // Newest first, capped at 50 rows, the same limit trimNotifications keeps.
        Cursor cursor = database.rawQuery("SELECT * FROM admin_notification ORDER BY NOTIFICATION_ID DESC LIMIT 50 ", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                AdminNotification notification = new AdminNotification();
                cursor.getString(0);
                // Columns are read by position from SELECT *, so indices must follow the CREATE
                // TABLE order: smallicon at 1 through messagetype at 8.
                notification.smallIcon = cursor.getString(1);
                notification.bigIcon = cursor.getString(2);
                notification.title = cursor.getString(3);
                notification.description = cursor.getString(4);
                notification.imageBanner = cursor.getString(5);
                notification.destUrl = cursor.getString(6);
                notification.expiry = cursor.getString(7);
                notification.messageType = cursor.getString(8);
                notifications.add(notification);
                cursor.moveToNext();
            }
        }
        cursor.close();

        database.close();
        return notifications;
    }

    public void insertNotification(AdminNotification notification) {
        SQLiteDatabase database = this.getWritableDatabase();

        try {
            // notification_id is left out so SQLite assigns the next id.
            ContentValues values = new ContentValues();
            values.put("smallicon", notification.smallIcon);
            values.put("bigicon", notification.bigIcon);
            values.put("title", notification.title);
            values.put("description", notification.description);
            values.put("imagebanner", notification.imageBanner);
            values.put("desturl", notification.destUrl);
            values.put("expiry", notification.expiry);
            values.put("messagetype", notification.messageType);
            // The returned row id is discarded, and the row count is not capped here.
            database.insert("admin_notification", null, values);
        } catch (Exception ignored) {
        }

        database.close();
    }
}
