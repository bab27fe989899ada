/*
 * Holds one scheduled bus run: schedule, route and route-time ids, route name and time, bus number
 * and a numeric bus id. Getters return what the setters stored, and the three ignore methods
 * accept values and keep none. Unlike most classes in this package, Booking is not Serializable.
 */
package app.model;

public class Booking {
    private String scheduleId, routeTimeId, routeName, routeTime, routeId, busNo;
    /**
     * busId is an int, so it reads 0 until setBusId runs, while each string field reads null.
     */
    private int busId;

    public int getBusId() {
        return busId;
    }

    public String getBusNo() {
        return busNo;
    }



    public String getScheduleId() {
        return scheduleId;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getRouteTime() {
        return routeTime;
    }

    public String getRouteName() {
        return routeName;
    }


    public String getRouteTimeId() {
        return routeTimeId;
    }



    public void setBusId(int busId) {
        this.busId = busId;
    }

    public void setBusNo(String busNo) {
        this.busNo = busNo;
    }

    /**
     * Discards the created date; the booking is unchanged.
     */
    public void ignoreCreatedDate(String createdDate) {

    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    /**
     * Discards the chart status; busId is only changed by setBusId.
     */
    public void ignoreChartStatus(int chartStatus) {
    }

    /**
     * Accepts a flag string and keeps nothing.
     */
    public void ignoreFlag(String flag) {

    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setRouteTime(String routeTime) {
        this.routeTime = routeTime;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setRouteTimeId(String routeTimeId) {
        this.routeTimeId = routeTimeId;
    }


}
