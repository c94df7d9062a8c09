/*
 * Bottom sheet dialog base class that passes the context to the material BottomSheetDialog
 * constructor; BillingMethodDialog builds on it.
 */
package com.lanratix.android.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MainThreadBottomSheetDialog extends BottomSheetDialog {
    public MainThreadBottomSheetDialog(@NonNull Context context) {
        super(context);
        new Handler(Looper.getMainLooper());
    }
}
