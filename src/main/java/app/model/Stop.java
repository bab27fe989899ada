package app.model;

import java.io.Serializable;

/**
 * Stop record; coordinates default to 0.0 until set, so unset and zero look alike.
 */
public class Stop implements Serializable {

   private String name, code, status, city;
   private double latitude, longitude;


    public String getName() {
        return name;
    } public String getCode() {
        return code;
    } public String getStatus() {
        return status;
    }

    public double getLatitude() {
        return latitude;
    } public String getCity() {
        return city;
    } public double getLongitude() {
        return longitude;
    }


    public void setName(String name) {
        this.name = name;
    } public void setCode(String code) {
        this.code = code;
    } public void setStatus(String status) {
        this.status = status;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    } public void setCity(String city) {
        this.city = city;
    } public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Accepts a remark and discards it; nothing on the stop changes.
     */
    public void ignoreRemark(String remark) {

    }
}
