// Stand-in for Google Play services' Status, which can't run here: Play services is a device
// service that isn't on this host. The app only receives it in PlaceSelectionListener.onError.
package com.google.android.gms.common.api;

public final class Status {
}
