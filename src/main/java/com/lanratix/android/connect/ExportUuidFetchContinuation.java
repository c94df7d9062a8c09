/*
 * Runs after a new profile's commit, whatever its outcome. It queries the service for the profile
 * by the stored UUID so the fetch callback can activate it.
 */
package com.lanratix.android.connect;

import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

class ExportUuidFetchContinuation implements Continuation<Unit> {
    final ExportUuidCallback uuidCallback;
    /**
     * UUID returned by create; kept here because the commit result is Unit and carries no profile.
     */
    final UUID uuid;

    ExportUuidFetchContinuation(ExportUuidCallback uuidCallback, UUID uuid) {
        this.uuidCallback = uuidCallback;
        this.uuid = uuid;
    }

    @NotNull
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NotNull Object result) {
        ContinuationKt.startCoroutine(c -> this.uuidCallback.callback.block.service.queryByUUID(this.uuid, c), new ExportProfileFetchCallback(this));
    }
}
