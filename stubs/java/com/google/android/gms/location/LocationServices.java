// Stand-in for Google Play services' LocationServices, which can't run here: Play services is a
// device service that isn't on this host. Locations come from the device's LocationManager (see
// FusedLocationProviderApi).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
