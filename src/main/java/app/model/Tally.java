package app.model;

import java.io.Serializable;

/**
 * One alert setting: its id, on/off flag and name.
 */
public class Tally implements Serializable {
    public int alertId, isActive;

    public String alertName;

}
