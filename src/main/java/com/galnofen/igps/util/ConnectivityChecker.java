/*
 * Reports whether the active network is connected, returning false when the connectivity service
 * or the active network info is missing.
 */
package com.galnofen.igps.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a connected network, as ConnectivityManager reports the active one.
 */
@SuppressWarnings("deprecation")
public class ConnectivityChecker {

    private final Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Gives the same answer as isConnected under another name.
     */
    public boolean isNetworkConnected() {
        return isConnected();
    }
}
