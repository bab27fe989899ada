/*
 * Holds one idle stop: its date, time, idle time and location as text, plus numeric coordinates,
 * each set and read individually.
 */
package app.model;

import java.io.Serializable;

public class Stop implements Serializable {

   private String date, time, idleTime, location;
   /**
    * Coordinates are doubles that read 0.0 until set; the string fields read null.
    */
   private double latitude, longitude;


    public String getDate() {
        return date;
    } public String getTime() {
        return time;
    } public String getIdleTime() {
        return idleTime;
    }

    public double getLatitude() {
        return latitude;
    } public String getLocation() {
        return location;
    } public double getLongitude() {
        return longitude;
    }


    public void setDate(String date) {
        this.date = date;
    } public void setTime(String time) {
        this.time = time;
    } public void setIdleTime(String idleTime) {
        // idleTime stays text, so no duration unit is enforced.
        this.idleTime = idleTime;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    } public void setLocation(String location) {
        this.location = location;
    } public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Accepts the next move id and discards it; nothing on the stop changes.
     */
    public void ignoreNextMoveId(String nextMoveId) {

    }
}
