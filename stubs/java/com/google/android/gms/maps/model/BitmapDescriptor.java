// Stand-in for Google Maps' BitmapDescriptor, which can't run here: the maps library is part of
// Google Play services, which isn't on this host. Nothing is drawn; it remembers its resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only: the drawable resource this icon was made from. */
    public int getResourceId() {
        return resourceId;
    }
}
