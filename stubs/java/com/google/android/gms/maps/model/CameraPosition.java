// Stand-in for Google Maps' CameraPosition, which can't run here: the maps library is part of
// Google Play services, which isn't on this host. The app reads `target`; GoogleMap keeps `zoom`.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
