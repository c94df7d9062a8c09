package com.lanratix.android.connect;

import app.clash.StatusUpdate;

import com.github.kr328.clash.service.l.b;
import com.github.kr328.clash.service.remote.e_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

class ExportUpdateContinuation implements Continuation<Unit> {
    final ExportProfileCallback callback;
    final b profile;

    ExportUpdateContinuation(ExportProfileCallback callback, b profile) {
        this.callback = callback;
        this.profile = profile;
    }

    @NotNull
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NotNull Object o) {
        this.callback.block.service.c(profile.b(), new e_2() {
            @Override
            public void a(@NotNull StatusUpdate mergedConfiguration) {
                // Do nothing
            }
        }, new ExportCleanupContinuation(this));
    }
}
