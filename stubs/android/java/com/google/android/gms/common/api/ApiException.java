// Stand-in for Google Play services (com.google.android.gms.common.api.ApiException), not the real library.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    final Status status;

    public ApiException(Status status) {
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
