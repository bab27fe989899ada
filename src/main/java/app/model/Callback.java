/*
 * Stateless; onStart and onStop take a resource name and do nothing.
 */
package app.model;

import java.io.Serializable;

public final class Callback implements Serializable {
    public final void onStart(String resource) {

    }

    public final void onStop(String resource) {

    }
}
