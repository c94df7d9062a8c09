package com.lanratix.android;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import app.settings.Settings2;
import lib.boot.core.app.init.Sdk;

public final class MainApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Sdk.instance.attach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // Applies the night mode that the settings hold (SettingsFragment calls it when its switch changes)
    public void applySettings() {
        AppCompatDelegate.setDefaultNightMode(Settings2.getInstance().isVerboseLog()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
