package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' task listener (outside code; sign-in is a plain stand-in here).
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
