package com.common.componentes.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

/** A fragment host with the theme's action bar, whose up arrow closes it. */
public class ActionBarFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Null when the theme has no action bar; then there is no up arrow.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes rather than navigating to a parent, so the previous screen shows.
        finish();
        return true;
    }
}
