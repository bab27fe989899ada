// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), not the real library.
// The outcome of connecting to the (stand-in) Play services.
package com.google.android.gms.common;

public final class ConnectionResult {
}
