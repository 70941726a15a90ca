// Stand-in for Google Play services' Places Place, which can't run here: Play services is a device
// service that isn't on this host. The app only receives it in
// PlaceSelectionListener.onPlaceSelected and reads nothing from it.
package com.google.android.gms.location.places;

public interface Place {
}
