/*
 * Applies the stored night-mode choice as this activity's local night mode before super.onCreate,
 * so the mode is in place when the base activity builds its theme and views.
 */
package com.lanratix.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.common.componentes.activity.ImmersiveFragmentActivity;

import app.settings.Settings2;

public class SimpleImmersiveFragmentActivity extends ImmersiveFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Settings2.getInstance().isNightMode()) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
    }

}
