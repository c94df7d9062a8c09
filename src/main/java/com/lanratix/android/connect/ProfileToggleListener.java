/*
 * Click handler that switches to the given stored profile and then starts the connection through
 * the fragment. VpnService.prepare returns an intent only while VPN consent is still needed.
 */
package com.lanratix.android.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.view.View;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.Profile;

import org.jetbrains.annotations.NotNull;

class ProfileToggleListener implements android.view.View.OnClickListener {
    final ConnectFragment activity;
    final Context context;
    final Profile profile;
    ProfileToggleListener(ConnectFragment activity, Context context, Profile profile) {
        this.activity = activity;
        this.context = context;
        this.profile = profile;
    }

    @Override
    public void onClick(@NotNull View view) {
        Intent intent = VpnService.prepare(context);
        // The switch happens before the consent check is acted on, so it stays in effect even if
        // consent is later refused.
        Core.INSTANCE.switchProfile(profile.getId());
        // Consent needed: launch the system screen with request code 110. Otherwise call the
        // result handler directly with code 110 and RESULT_OK.
        if (intent != null) {
            activity.startActivityForResult(intent, 110);
        } else {
            activity.handleActivityResult(110, Activity.RESULT_OK, null);
        }
    }
}
