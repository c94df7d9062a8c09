/*
 * Runs after an existing profile's commit and makes that same profile active again. It then passes
 * control to the step that signals the shared condition.
 */
package com.lanratix.android.connect;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

class ExportCleanupContinuation implements Continuation<Unit> {
    final ExportUpdateContinuation update;

    ExportCleanupContinuation(ExportUpdateContinuation update) {
        this.update = update;
    }

    @NotNull
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NotNull Object result) {
        // The commit result is ignored, so setActive is attempted whether the commit succeeded or
        // failed.
        ContinuationKt.startCoroutine(c -> this.update.callback.block.service.setActive(this.update.profile, c), new ExportCleanupSignalContinuation(this));
    }
}
