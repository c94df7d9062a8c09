package com.lanratix.android.connect;

import android.content.Context;

import com.github.kr328.clash.service.remote.m_2;

import java.io.File;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

class ExportBlock implements Function2<m_2, Continuation, Object> {
    final ConnectFragment fragment;
    final Context context;
    final File source;
    final String name;
    final ReentrantLock lock;
    final Condition condition;

    m_2 service;

    ExportBlock(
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

    public Object invoke(m_2 profileManager, Continuation continuation) {
        this.service = profileManager;
        if (this.service != null) {
            this.service.g(new ExportProfileCallback(this));
        }
        return null;
    }
}
