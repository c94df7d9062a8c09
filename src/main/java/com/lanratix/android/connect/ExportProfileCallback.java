package com.lanratix.android.connect;

import app.settings.StringDecoder;

import com.github.kr328.clash.service.l.b;
import com.github.kr328.clash.service.p.f_2;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.io.FilesKt;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

class ExportProfileCallback implements Continuation<b> {
    final ExportBlock block;

    ExportProfileCallback(ExportBlock block) {
        this.block = block;
    }

    @NotNull
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    public void resumeWith(Object profile) {
        if (profile instanceof b) {
            b loadingProfile = (b) profile;
            String uuid = loadingProfile.b().toString();
            String path = f_2.b(this.block.context).getAbsolutePath();
            File newDir = new File(path, uuid);
            if (!newDir.isDirectory()) {
                newDir.mkdirs();
            }
            FilesKt.copyTo(this.block.source, new File(newDir, StringDecoder.decode("")), true, 8192);
            this.block.service.b(loadingProfile.b(), this.block.name, "", 0, new ExportUpdateContinuation(this, loadingProfile));
        } else {
            this.block.service.e(b.c_2.File, this.block.name, "", new ExportUuidCallback(this));
        }
    }
}
