// Stand-in for Google Play services' LocationRequest, which can't run here: Play services is a
// device service that isn't on this host. Only the interval is used (as LocationManager's minimum
// time); the other settings have no counterpart there and are accepted as they are.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
