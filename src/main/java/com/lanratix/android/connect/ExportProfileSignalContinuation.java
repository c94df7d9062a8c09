/*
 * Last step of the new-profile path. Once setActive completes, with success or failure, it signals
 * the shared condition while holding the shared lock.
 */
package com.lanratix.android.connect;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

class ExportProfileSignalContinuation implements Continuation<Unit> {
    final ExportProfileFetchCallback profileFetch;

    ExportProfileSignalContinuation(ExportProfileFetchCallback profileFetch) {
        this.profileFetch = profileFetch;
    }

    @NotNull
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NotNull Object result) {
        // The lock and condition are reached back through the chain to the block, so every step of
        // one run uses the same pair.
        this.profileFetch.uuidFetch.uuidCallback.callback.block.lock.lock();
        this.profileFetch.uuidFetch.uuidCallback.callback.block.condition.signal();
        this.profileFetch.uuidFetch.uuidCallback.callback.block.lock.unlock();
    }
}
