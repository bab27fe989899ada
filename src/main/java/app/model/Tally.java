package app.model;

import java.io.Serializable;

/**
 * Public counters and a title; nothing keeps done within total.
 */
public class Tally implements Serializable {
    public int total, done;

    public String title;

}
