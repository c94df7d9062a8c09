package com.github.kr328.clash.service.p;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the clash engine's profile directories: each profile keeps its files under its uuid in {@link #b}
 * once imported, and in {@link #c} while it is pending (created or patched, not yet committed).
 */
public final class f_2 {

    private f_2() {
    }

    public static File b(Context context) {
        return new File(context.getFilesDir(), "clash/imported");
    }

    public static File c(Context context) {
        return new File(context.getFilesDir(), "clash/pending");
    }
}
