/*
 * Receives the UUID of a newly created profile and copies the source file into a folder named
 * after that UUID under the pending directory. It then commits the UUID and hands it on to
 * ExportUuidFetchContinuation, which looks the profile up again. A result that is not a UUID sends
 * the final signal at once.
 */
package com.lanratix.android.connect;

import app.clash.StatusUpdate;
import app.settings.StringDecoder;

import com.github.kr328.clash.service.remote.ProfileProcessing;
import com.github.kr328.clash.service.util.ProfileDirectories;

import java.io.File;
import java.util.UUID;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.io.FilesKt;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

class ExportUuidCallback implements Continuation<UUID> {
    final ExportProfileCallback callback;

    ExportUuidCallback(ExportProfileCallback callback) {
        this.callback = callback;
    }

    @NotNull
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(@NotNull Object uuid) {
        // A null or failed create result is not a UUID, so it falls through to the signalling
        // branch.
        if (uuid instanceof UUID) {
            UUID newUuid = (UUID) uuid;
            String uuidString = newUuid.toString();
            String path = ProfileDirectories.pending(this.callback.block.context).getAbsolutePath();
            File newDir = new File(path, uuidString);
            // mkdirs also creates any missing parent directories; the call is skipped when the
            // folder already exists.
            if (!newDir.isDirectory()) {
                newDir.mkdirs();
            }
            // The file is written before commit starts, so the commit finds it in place. Overwrite
            // is on, and the buffer is 8192 bytes.
            FilesKt.copyTo(this.callback.block.source, new File(newDir, StringDecoder.decode("")), true, 8192);
            // Status updates during the commit go to this empty handler and are dropped.
            ContinuationKt.startCoroutine(c -> this.callback.block.service.commit(newUuid, new ProfileProcessing() {
                @Override
                public void updateStatus(@NotNull StatusUpdate mergedConfiguration) {
                    // Do nothing
                }
            }, c), new ExportUuidFetchContinuation(this, newUuid));
        } else {
            // no profile was created: the waiting export ends
            this.callback.block.lock.lock();
            this.callback.block.condition.signal();
            this.callback.block.lock.unlock();
        }
    }
}
