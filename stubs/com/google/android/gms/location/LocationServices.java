// Stand-in for Google Play services' LocationServices (com.google.android.gms.location), used
// because no registry serves it: the location API a GoogleApiClient is built with, and
// FusedLocationApi, which hands on the device's own last known location.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api<Void> API = new Api<>();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
