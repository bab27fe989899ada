/*
 * Holds one bus's live tracking snapshot: ids, schedule and route details, driver name and
 * contact, location text, status codes, speed, coordinates and distance in kilometres. Each setter
 * stores its value unchanged and each getter returns it, so the object is filled field by field
 * and read back later. The skip methods accept a temperature and an active flag and store neither.
 * Int and double fields read 0 or 0.0 until set, and string fields read null.
 */
package app.model;

import java.io.Serializable;

public class Layout implements Serializable {
    /**
     * busId and busNo are read back but only change through setBusId and setBusNo near the end.
     */
    private int busId, companyId, routeId, routeTimeId, mainBattery;
    /**
     * Status codes are plain ints with no range check; 0 is both the default and a value a caller
     * can set, so an unset status cannot be told apart from a stored 0.
     */
    private int vehicleStatus, listStatus;
    /**
     * odometerReading, entryTime and lastIdleStatusTime are kept as text, so no unit or time
     * format is enforced.
     */
    private String busNo, entryTime, scheduleDate, routeTime, routeName, driverName, driverContact, location, lastIdleStatusTime, odometerReading;
    /**
     * ignitionStatus and acStatus are stored as ints with no mapping to on or off here.
     */
    private int ignitionStatus, acStatus;
    /**
     * setDistanceKm, setSpeed, setLatitude and setLongitude take any double, including negatives
     * or NaN, and store it as given.
     */
    private double speed, latitude, longitude, distanceKm;

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setDistanceKm(double distanceKm) {
        this.distanceKm = distanceKm;
    }

    public void setDriverContact(String driverContact) {
        this.driverContact = driverContact;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setIgnitionStatus(int ignitionStatus) {
        this.ignitionStatus = ignitionStatus;
    }

    public void setAcStatus(int acStatus) {
        this.acStatus = acStatus;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public void setMainBattery(int mainBattery) {
        this.mainBattery = mainBattery;
    }

    public void setLastIdleStatusTime(String lastIdleStatusTime) {
        this.lastIdleStatusTime = lastIdleStatusTime;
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

    public void setOdometerReading(String odometerReading) {
        this.odometerReading = odometerReading;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setRouteTime(String routeTime) {
        this.routeTime = routeTime;
    }

    public void setRouteTimeId(int routeTimeId) {
        this.routeTimeId = routeTimeId;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * Takes the temperature and stores nothing; speed, latitude, longitude and distanceKm are unaffected.
     */
    public void skipTemperature(double temperature) {

    }

    public void setListStatus(int listStatus) {
        this.listStatus = listStatus;
    }

    public void setVehicleStatus(int vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    /**
     * Returns 0 until setBusId runs, since busId is an int.
     */
    public int getBusId() {
        return busId;
    }

    /**
     * Returns null until setBusNo runs.
     */
    public String getBusNo() {
        return busNo;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public int getCompanyId() {
        return companyId;
    }



    public double getDistanceKm() {
        return distanceKm;
    }



    public String getDriverContact() {
        return driverContact;
    }


    public String getDriverName() {
        return driverName;
    }


    public int getIgnitionStatus() {
        return ignitionStatus;
    }

    public int getAcStatus() {
        return acStatus;
    }


    public String getEntryTime() {
        return entryTime;
    }


    public int getMainBattery() {
        return mainBattery;
    }

    public String getLastIdleStatusTime() {
        return lastIdleStatusTime;
    }

    /**
     * Returns 0.0 before setLatitude runs, which is also a valid coordinate.
     */
    public double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getOdometerReading() {
        return odometerReading;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return  routeName;
    }

    public String getRouteTime() {
        return routeTime;
    }

    public int getRouteTimeId() {
        return routeTimeId;
    }

    public double getSpeed() {
        return speed;
    }

    public int getListStatus() {
        return listStatus;
    }

    public int getVehicleStatus() {
        return vehicleStatus;
    }



    public void setBusId(int busId) {
        this.busId = busId;
    }

    public void setBusNo(String busNo) {
        this.busNo = busNo;
    }

    /**
     * Discards the active flag; mainBattery, routeId and busId are unchanged by it.
     */
    public void skipActive(int active) {

    }
}
