package app.model;

/**
 * Not Serializable, unlike the other models, so it cannot be passed through Java serialization.
 */
public class Booking {
    private String reference, seat, origin, destination, travelDate, departureTime;
    /**
     * Defaults to 0 until set; no check keeps it positive.
     */
    private int passengerCount;

    public int getPassengerCount() {
        return passengerCount;
    }

    public String getDepartureTime() {
        return departureTime;
    }



    public String getReference() {
        return reference;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public String getDestination() {
        return destination;
    }

    public String getOrigin() {
        return origin;
    }


    public String getSeat() {
        return seat;
    }



    public void setPassengerCount(int passengerCount) {
        this.passengerCount = passengerCount;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    /**
     * Discards the remark; the booking is unchanged.
     */
    public void ignoreRemark(String remark) {

    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Discards the count; passengerCount is only changed by setPassengerCount.
     */
    public void ignoreSeatCount(int count) {
    }

    public void ignoreFlag(String flag) {

    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }


}
