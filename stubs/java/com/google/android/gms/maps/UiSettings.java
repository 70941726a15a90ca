// Stand-in for Google Maps' UiSettings, which can't run here: the maps renderer is part of Google
// Play services, which isn't on this host. No map controls are drawn, so the setting has no
// effect.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
