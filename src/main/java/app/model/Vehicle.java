/*
 * Holds one tracked position of a vehicle: device time, step distance, location text, status and
 * numeric coordinates. The skip methods take a bus number, heading, id, speed, two parameters and
 * a temporary id and store none of them, so only the six fields with setters ever change.
 */
package app.model;

import java.io.Serializable;

public class Vehicle implements Serializable {

    /**
     * These strings stay null until set; stepDistance is text, so no unit is applied.
     */
    private String deviceTime, stepDistance, location, vehicleStatus;
    /**
     * Both default to 0.0, so an unset latitude or longitude reads as zero.
     */
    private double latitude, longitude;

    public String getDeviceTime() {
        return deviceTime;
    }
    public String getStepDistance() {
        return stepDistance;
    }
    public double getLatitude() {
        return latitude;
    }
    public String getLocation() {
        return location;
    }
    public double getLongitude() {
        return longitude;
    }
    public String getVehicleStatus() {
        return vehicleStatus;
    }

    /**
     * Does nothing with the bus number; calling it leaves every field unchanged.
     */
    public void skipBusNo(String busNo) {

    }

    /**
     * The heading is dropped; no field holds it.
     */
    public void skipHeading(String heading) {
    }

     public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
     }

    public void setStepDistance(String stepDistance) {
        this.stepDistance = stepDistance;
    }

    public void skipId(String id) {

    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Speed arrives as a string and is dropped; this class keeps no speed.
     */
    public void skipSpeed(String speed) {

    }

    public void setVehicleStatus(String vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public void skipPara1(String para1) {

    }

    public void skipPara2(String para2) {

    }

    public void skipTmpId(String tmpId) {

    }

}
