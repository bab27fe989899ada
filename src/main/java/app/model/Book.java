/*
 * Carries one trip segment's start and end times, vehicle status, distance, duration, address and
 * coordinates as strings through matching getters and setters, plus a method that accepts a
 * seconds value and keeps it nowhere. Every field stays null until its setter runs, and each
 * getter returns the stored reference.
 */
package app.model;

import java.io.Serializable;

/**
 * One trip segment as strings; each is kept as given with no format check.
 */
public class Book implements Serializable {

    /**
     * Latitude and longitude are strings here, so no numeric range applies to them.
     */
    private String fromTime, toTime, vehicleStatus, distance, duration, latitude, longitude;
    private String  address;

    public String getDistance() {
        return  distance;
    }
    public String getDuration() {
        return  duration;
    }

    public String getFromTime() {
        return  fromTime;
    }
    public String getAddress() {
        return address;
    }
    public String getLatitude() {
        return  latitude;
    }
    public String getLongitude() {
        return  longitude;
    }
    public String getToTime() {
        return  toTime;
    }



    /**
     * Returns the status exactly as set, with no mapping to fixed values.
     */
    public String getVehicleStatus() {
        return vehicleStatus;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public void setToTime(String toTime) {
        this.toTime = toTime;
    }


    public void setVehicleStatus(String vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    /**
     * Discards the duration in seconds; no field holds it.
     */
    public void ignoreDiffSecond(String diffSecond) {

    }
}
