/*
 * Runs after an existing profile has been patched. It commits that profile's UUID to the service
 * with a status handler that ignores updates, then hands the same profile to
 * ExportCleanupContinuation for reactivation.
 */
package com.lanratix.android.connect;

import app.clash.StatusUpdate;

import com.github.kr328.clash.service.model.Profile;
import com.github.kr328.clash.service.remote.ProfileProcessing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

class ExportUpdateContinuation implements Continuation<Unit> {
    final ExportProfileCallback callback;
    /**
     * The active profile found at the start, kept so the cleanup step can pass it to setActive.
     */
    final Profile profile;

    ExportUpdateContinuation(ExportProfileCallback callback, Profile profile) {
        this.callback = callback;
        this.profile = profile;
    }

    @NotNull
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NotNull Object o) {
        // The patch result in o is ignored, so the commit starts whether or not the patch
        // succeeded.
        ContinuationKt.startCoroutine(c -> this.callback.block.service.commit(profile.getUuid(), new ProfileProcessing() {
            @Override
            public void updateStatus(@NotNull StatusUpdate mergedConfiguration) {
                // Do nothing
            }
        }, c), new ExportCleanupContinuation(this));
    }
}
