// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), used because
// no registry serves it: why a GoogleApiClient could not connect. The stand-in client always
// connects, so it hands none out; it is here for OnConnectionFailedListener.
package com.google.android.gms.common;

public final class ConnectionResult {
}
