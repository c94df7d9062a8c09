/*
 * Receives the profile looked up by UUID after a new profile was committed. A found profile is
 * made active, and ImportProfileSignalContinuation then sends the signal. Any other result signals
 * the condition right here under the lock.
 */
package com.lanratix.android.connect;

import com.github.kr328.clash.service.model.Profile;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

class ImportProfileFetchCallback implements Continuation<Profile> {
    final ImportUuidFetchContinuation uuidFetch;

    ImportProfileFetchCallback(ImportUuidFetchContinuation uuidFetch) {
        this.uuidFetch = uuidFetch;
    }

    @NotNull
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NotNull Object profile) {
        if (profile instanceof Profile) {
            Profile newProfile = (Profile) profile;
            // newProfile is captured by the lambda, so setActive receives the exact instance
            // returned by the lookup.
            ContinuationKt.startCoroutine(c -> this.uuidFetch.uuidCallback.callback.block.service.setActive(newProfile, c), new ImportProfileSignalContinuation(this));
        } else {
            // the committed profile was not found: the waiting import ends
            this.uuidFetch.uuidCallback.callback.block.lock.lock();
            this.uuidFetch.uuidCallback.callback.block.condition.signal();
            this.uuidFetch.uuidCallback.callback.block.lock.unlock();
        }
    }
}
