// Stand-in for Google Maps' OnMapReadyCallback, which can't run here: the maps renderer is part
// of Google Play services, which isn't on this host.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
