// Stand-in for Google Play services' Api (com.google.android.gms.common.api), used because no
// registry serves it: names a service a GoogleApiClient is built with; O is the type of its options
// (Void when it takes none).
package com.google.android.gms.common.api;

public final class Api<O> {
}
