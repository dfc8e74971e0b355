// Stand-in for Google Play services' OnFailureListener (com.google.android.gms.tasks), used because
// no registry serves it: told a task's exception on the main looper when it failed.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
