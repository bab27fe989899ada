/*
 * A serializable holder whose single public text field starts null.
 */
package app.model;

import java.io.Serializable;

public class Badge implements Serializable {
    public String text;
}
