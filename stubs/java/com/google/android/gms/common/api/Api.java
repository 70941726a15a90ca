// Stand-in for Google Play services' Api, which can't run here: Play services is a device service
// that isn't on this host. It only names an API handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
