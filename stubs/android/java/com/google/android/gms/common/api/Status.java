// Stand-in for Google Play services (com.google.android.gms.common.api.Status), not the real library.
// A status code, with an optional Intent that lets the user resolve it (e.g. the location settings screen).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class Status {
    private final int statusCode;
    private final Intent resolution;

    public Status(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Starts the resolving screen; its answer comes back in the activity's onActivityResult(requestCode). */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // A null resolution is still started here; the library then does nothing.
        activity.startActivityForResult(resolution, requestCode);
    }
}
