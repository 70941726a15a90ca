// Stand-in for Google Play services' ConnectionResult, which can't run here: Play services is a
// device service that isn't on this host. Only the result code the app compares with is kept.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
