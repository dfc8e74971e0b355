// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location), used because
// no registry serves it: the wished priority and update intervals (nothing asks for updates in the
// stand-in, so it keeps none of them).
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
