// Stand-in for Google Play services' Places PlaceSelectionListener, which can't run here: Play
// services is a device service that isn't on this host.
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
