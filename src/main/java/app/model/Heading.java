package app.model;

import java.io.Serializable;

/**
 * Plain holder for a bus id and route name; both stay null until set.
 */
public class Heading implements Serializable {
    private String busId;
    private String routeName;

    public String getBusId() {
        return busId;
    }

    public String getRouteName() {
        return routeName;
    }


    public void setBusId(String busId) {
        this.busId = busId;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }
}
