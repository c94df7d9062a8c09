/*
 * Last step of the existing-profile path. Once setActive returns, whatever its outcome, it logs
 * and then signals the shared condition while holding the shared lock.
 */
package com.lanratix.android.connect;

import android.util.Log;

import app.settings.StringDecoder;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

class ExportCleanupSignalContinuation implements Continuation<Unit> {
    final ExportCleanupContinuation cleanup;

    ExportCleanupSignalContinuation(ExportCleanupContinuation cleanup) {
        this.cleanup = cleanup;
    }

    @NotNull
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NotNull Object result) {
        Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
        // Condition.signal throws IllegalMonitorStateException unless the calling thread holds the
        // lock, and it wakes at most one waiting thread.
        this.cleanup.update.callback.block.lock.lock();
        this.cleanup.update.callback.block.condition.signal();
        this.cleanup.update.callback.block.lock.unlock();
    }
}
