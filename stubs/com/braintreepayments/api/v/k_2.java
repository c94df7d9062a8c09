package com.braintreepayments.api.v;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for Braintree's merchant configuration (billing service, renamed).
 */
public class k_2 {

    public GooglePay h() {
        return new GooglePay();
    }

    public static class GooglePay {

        /** Google Pay is on when the app declares the wallet API in its manifest. */
        public boolean f(Context context) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                return info.metaData != null && info.metaData.getBoolean("com.google.android.gms.wallet.api.enabled");
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
