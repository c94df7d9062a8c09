package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for Play services' Task (outside code; sign-in is a plain stand-in here): the stand-in's calls finish at
 * once, so a task holds its result or the exception it failed with.
 */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    // The task is already complete: the listener runs now, on the caller's (main) thread.
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
