package app.model;

import java.io.Serializable;

/**
 * A bus and its road distance as plain strings; no format checks on latitude, longitude or distanceValue.
 */
public class Contact implements Serializable {
    private String busNo, latitude, longitude, distanceText, distanceValue;

    public String getBusNo() {
        return busNo;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public String getDistanceValue() {
        return distanceValue;
    }


    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Discards the bus id; no field changes.
     */
    public void ignoreBusId(String busId) {

    }

    public void setBusNo(String busNo) {
       this.busNo = busNo;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public void setDistanceValue(String distanceValue) {
        this.distanceValue = distanceValue;
    }


    public void setLatitude(String latitude) {
        this.latitude = latitude;

    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }


}
