package com.common.componentes.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.device.AppUtils;

/**
 * A fragment host drawn under a transparent status bar; its content pads itself by {@link #getStatusBarHeight()}.
 * It keeps a handler on the main thread for its subclasses.
 */
public class ImmersiveFragmentActivity extends BaseFragmentActivity {
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LAYOUT_FULLSCREEN lets content draw under the status bar; LAYOUT_STABLE keeps the insets
        // steady when bars hide.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Transparent, so the content drawn beneath shows through.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public int getStatusBarHeight() {
        return AppUtils.getStatusBarHeight(this);
    }
}
