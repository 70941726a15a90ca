// Stand-in for Google Play services' location LocationListener, which can't run here: Play
// services is a device service that isn't on this host.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
