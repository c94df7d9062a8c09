/*
 * Starts the import chain of coroutine steps. invoke keeps the given ProfileManager and asks it
 * for the active profile. Each later continuation holds a reference to the step before it, and
 * through that chain reaches this object for the service, context, source file, profile name, lock
 * and condition.
 */
package com.lanratix.android.connect;

import android.content.Context;

import com.github.kr328.clash.service.remote.ProfileManager;

import java.io.File;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.jvm.functions.Function2;

class ImportBlock implements Function2<ProfileManager, Continuation, Object> {
    final ConnectFragment fragment;
    final Context context;
    final File source;
    final String name;
    final ReentrantLock lock;
    final Condition condition;

    ProfileManager service;

    ImportBlock(
        ConnectFragment fragment,
        Context context,
        File source,
        String name,
        ReentrantLock lock,
        Condition condition
    ) {
        this.fragment = fragment;
        this.context = context;
        this.source = source;
        this.name = name;
        this.lock = lock;
        this.condition = condition;
    }

    public Object invoke(ProfileManager profileManager, Continuation continuation) {
        this.service = profileManager;
        // With a null manager no query starts, so no step of this chain runs and nothing signals
        // the condition.
        if (this.service != null) {
            ContinuationKt.startCoroutine(c -> this.service.queryActive(c), new ImportProfileCallback(this));
        }
        return null;
    }
}
