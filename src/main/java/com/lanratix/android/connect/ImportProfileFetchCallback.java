package com.lanratix.android.connect;

import com.github.kr328.clash.service.l.b;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

class ImportProfileFetchCallback implements Continuation<b> {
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
        if (profile instanceof b) {
            b newProfile = (b) profile;
            this.uuidFetch.uuidCallback.callback.block.service.k(newProfile, new ImportProfileSignalContinuation(this));
        }
    }
}
