// Stand-in for Google Maps' CameraUpdate, which can't run here: the maps renderer is part of
// Google Play services, which isn't on this host. It holds a new target and/or zoom; null or NaN
// keeps the current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
