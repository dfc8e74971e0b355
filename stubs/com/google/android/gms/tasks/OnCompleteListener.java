// Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks), used
// because no registry serves it: told on the main looper when a task completed, either way.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
