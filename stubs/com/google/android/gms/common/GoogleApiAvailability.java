package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' GoogleApiAvailability (outside code; Play services are not part of this build): Play
 * services count as available when their package is installed on the device.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    // 0 (success) when the Play services package is installed, else 1 (missing)
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    // Succeeds when Play services are there; they cannot be installed here, so otherwise it fails
    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        int status = isGooglePlayServicesAvailable(activity);
        return status == 0 ? Tasks.forResult(null) : Tasks.forException(new GooglePlayServicesNotAvailableException(status));
    }
}
