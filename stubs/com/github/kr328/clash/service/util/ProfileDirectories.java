package com.github.kr328.clash.service.util;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the clash engine's profile directories: each profile keeps its files under its uuid in {@link #imported}
 * once imported, and in {@link #pending} while it is pending (created or patched, not yet committed).
 */
public final class ProfileDirectories {

    private ProfileDirectories() {
    }

    public static File imported(Context context) {
        return new File(context.getFilesDir(), "clash/imported");
    }

    public static File pending(Context context) {
        return new File(context.getFilesDir(), "clash/pending");
    }
}
