// Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location),
// used because no registry serves it: getLastLocation hands on Android's own last known location
// from LocationManager, GPS first, else network; null when there is none (or no permission).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location gps = lastKnown(manager, LocationManager.GPS_PROVIDER);
        return gps != null ? gps : lastKnown(manager, LocationManager.NETWORK_PROVIDER);
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
