// Stand-in for Google Play services' Result (com.google.android.gms.common.api), used because no
// registry serves it: the answer of a call made through a GoogleApiClient.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
