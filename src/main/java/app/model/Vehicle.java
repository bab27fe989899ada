package app.model;

import java.io.Serializable;

/**
 * Vehicle record; the skip methods take a value and store nothing.
 */
public class Vehicle implements Serializable {

    private String name, status, address, description;
    /**
     * Both default to 0.0, so an unset speed or distance reads as zero.
     */
    private double speed, distance;

    public String getName() {
        return name;
    }
    public String getStatus() {
        return status;
    }
    public double getSpeed() {
        return speed;
    }
    public String getAddress() {
        return address;
    }
    public double getDistance() {
        return distance;
    }
    public String getDescription() {
        return description;
    }

    /**
     * Does nothing with the label; calling it leaves every field unchanged.
     */
    public void skipLabel(String label) {

    }

    public void skipTag(String tag) {
    }

     public void setName(String name) {
        this.name = name;
     }

    public void setStatus(String status) {
        this.status = status;
    }

    public void skipFlag(String flag) {

    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
    public void setAddress(String address) {
        this.address = address;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void skipCode(String code) {

    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void skipMode(String mode) {

    }

    public void skipTone(String tone) {

    }

    public void skipKey(String key) {

    }

}
