package app.model;

import java.io.Serializable;

/**
 * One stoppage of a bus; its times, status, place and coordinates are kept as plain strings.
 */
public final  class Session implements Serializable {
    private String duration, fromTime, vehicleStatus, latitude, location, longitude, toTime;

    public final String getDuration() {
        return duration;
    }

    public final String getFromTime() {
        return fromTime;
    }

    public final String getLatitude() {
        return latitude;
    }

    public final String getLocation() {
        return location;
    }

    public final String getLongitude() {
        return longitude;
    }

    public final String getToTime(){
        return toTime;
    }

    public final String getVehicleStatus() {
        return vehicleStatus;
    }

    /**
     * Discards the duration in seconds; session fields are unchanged.
     */
    public final void ignoreDiffSecond(String diffSecond) {

    }

    public final void setDuration(String duration) {
        this.duration = duration;
    }

    public final void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    /**
     * Discards the location record's id; nothing is stored.
     */
    public final void ignoreId(String id) {

    }

    public final void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public final void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public final void setVehicleStatus(String vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }
}
