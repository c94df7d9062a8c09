/*
 * Sets this activity's night mode from the settings flag before super.onCreate, so the chosen mode
 * applies while the delegate creates the activity instead of forcing a later recreate.
 */
package com.lanratix.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import app.settings.Settings2;

import com.common.componentes.activity.ActionBarFragmentActivity;

public class SimpleActionBarFragmentActivity extends ActionBarFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Settings2.getInstance().isVerboseLog()) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
    }
}
