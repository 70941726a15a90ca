// Stand-in for Google Maps' BitmapDescriptorFactory, which can't run here: the maps library is
// part of Google Play services, which isn't on this host.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
