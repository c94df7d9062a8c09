/*
 * Last step of the existing-profile import path. Once setActive returns, whatever its outcome, it
 * signals the shared condition while holding the shared lock.
 */
package com.lanratix.android.connect;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

class ImportCleanupSignalContinuation implements Continuation<Unit> {
    final ImportCleanupContinuation cleanup;

    ImportCleanupSignalContinuation(ImportCleanupContinuation cleanup) {
        this.cleanup = cleanup;
    }

    @NotNull
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NotNull Object result) {
        // Condition.signal requires the lock to be held, and it wakes at most one thread waiting
        // on the condition.
        this.cleanup.update.callback.block.lock.lock();
        this.cleanup.update.callback.block.condition.signal();
        this.cleanup.update.callback.block.lock.unlock();
    }
}
