// Stand-in for Google Play services' Task (com.google.android.gms.tasks), used because no registry
// serves it: the outcome of some work, a result or an exception. The stand-ins complete their tasks
// at once; listeners added to a task are told later on the main looper, also when it is already
// complete.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    protected Task() {
    }

    /** Completes the task (exception null: success) and tells the listeners added so far. */
    protected final void complete(TResult result, Exception exception) {
        List<Runnable> tell;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            this.complete = true;
            this.result = result;
            this.exception = exception;
            notifyAll();
            tell = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : tell) post(r);
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new IllegalStateException("Task failed", exception);
        return result;
    }

    synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) listener.onSuccess(getResult());
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (!isSuccessful()) listener.onFailure(getException());
            }
        });
        return this;
    }

    /** The listener is told when the task is complete, unless the activity is destroyed by then. */
    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** Blocks until complete; for Tasks.await. */
    synchronized void waitForCompletion() throws InterruptedException {
        while (!complete) wait();
    }

    private void whenComplete(Runnable r) {
        synchronized (this) {
            if (!complete) {
                waiting.add(r);
                return;
            }
        }
        post(r);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
