// Stand-in for Google Play services' ResultCallback (com.google.android.gms.common.api), used
// because no registry serves it: told a PendingResult's answer on the main looper.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
