/*
 * Receives the result of the active-profile query and picks one of two paths. If a profile came
 * back, the source file overwrites that profile's file in its folder under the imported directory,
 * and the profile is patched with the new name. Otherwise a new file-type profile is created, and
 * ImportUuidCallback stores the file for it.
 */
package com.lanratix.android.connect;

import app.settings.StringDecoder;

import com.github.kr328.clash.service.model.Profile;
import com.github.kr328.clash.service.util.ProfileDirectories;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.io.FilesKt;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

class ImportProfileCallback implements Continuation<Profile> {
    final ImportBlock block;

    ImportProfileCallback(ImportBlock block) {
        this.block = block;
    }

    @NotNull
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    public void resumeWith(Object profile) {
        // Null, or any result that is not a Profile such as a failed query, takes the create path.
        if (profile instanceof Profile) {
            Profile loadingProfile = (Profile) profile;
            String uuid = loadingProfile.getUuid().toString();
            String path = ProfileDirectories.imported(this.block.context).getAbsolutePath();
            File newDir = new File(path, uuid);
            if (!newDir.isDirectory()) {
                newDir.mkdirs();
            }
            // Overwrite is on, so an existing file in the profile folder is replaced; the copy
            // uses an 8192-byte buffer.
            FilesKt.copyTo(this.block.source, new File(newDir, StringDecoder.decode("")), true, 8192);
            ContinuationKt.startCoroutine(c -> this.block.service.patch(loadingProfile.getUuid(), this.block.name, "", 0, c), new ImportUpdateContinuation(this, loadingProfile));
        } else {
            ContinuationKt.startCoroutine(c -> this.block.service.create(Profile.Type.File, this.block.name, "", c), new ImportUuidCallback(this));
        }
    }
}
