/*
 * Shows the activity_test layout after settling the night-mode setting. On the first launch it
 * copies the system night mode into Settings2 and marks it configured. On later launches it reads
 * the stored value. The chosen mode is written back and applied as this activity's local night
 * mode after super.onCreate.
 */
package com.lanratix.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.lanratix.ss.lite.R;

import app.device.AppUtils;
import app.settings.Settings2;
import app.settings.StringDecoder;

public class TestActivity extends AppCompatActivity {

    static {
        StringDecoder.decode("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final boolean isNightModeSetupFirstTime = !Settings2.getInstance().isNightModeConfigured();
        final boolean isNightMode;

        // Runs on the first launch only. Once configured is set to true, later launches keep the
        // stored choice even if the system setting changes.
        if (isNightModeSetupFirstTime) {
            isNightMode = AppUtils.isSystemNightMode(this);
            Settings2.getInstance().setNightMode(isNightMode);
            Settings2.getInstance().setNightModeConfigured(true);
        } else {
            isNightMode = Settings2.getInstance().isNightMode();
        }

        if (isNightMode) {
            Settings2.getInstance().setNightMode(true);
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            Settings2.getInstance().setNightMode(false);
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        setContentView(R.layout.activity_test);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
