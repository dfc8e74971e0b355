// Stand-in for Google Play services' OnSuccessListener (com.google.android.gms.tasks), used because
// no registry serves it: told a task's result on the main looper when it succeeded.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
