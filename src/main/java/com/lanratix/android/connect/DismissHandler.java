package com.lanratix.android.connect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.common.componentes.activity.BaseFragmentActivity;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.android.dialog.BillingMethodDialog;
import com.lanratix.ss.lite.R;

import lib.app.base.model.Profile;

import java.util.Arrays;

import static app.settings.StringDecoder.decode;

class DismissHandler implements DialogInterface.OnDismissListener {

    final ConnectFragment fragment;
    final Dialog dialog;
    final Profile session;
    final ThemedBottomSheetFragment callback;
    final Context context;

    DismissHandler(ConnectFragment fragment, Dialog dialog, Context context, Profile session, ThemedBottomSheetFragment callback) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.context = context;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        String tag = ((BillingMethodDialog) this.dialog).getResult();
        if (decode("AA4DBhQcHAAb").equalsIgnoreCase(tag)) {
            if (fragment.billingReady) {
                String productId = decode("BgUzEx0UAxcH");
                fragment.billingClient.queryProductDetails(decode("Dg8NEQg="), Arrays.asList(new String[]{productId}), fragment.billingClient.getProductDetailsListener());
            } else if (context != null && !fragment.isDetached()) {
                Toast.makeText(context, R.string.google_service_not_connected, Toast.LENGTH_LONG).show();
            }
        } else if (decode("BRMNCBYNHgQH").equalsIgnoreCase(tag)) {
            if (session.isFeatureAvailable()) {
                fragment.showPremiumDialog(session, context);
            } else {
                if (session.isFeatureAvailable()) {
                    Toast.makeText(context, R.string.need_to_login_first, Toast.LENGTH_LONG).show();
                    if (session.isLoginAvailable()) {
                        Intent intent = BaseFragmentActivity.createIntent(context, LoginFragment.class, null, SimpleActionBarFragmentActivity.class);
                        fragment.startActivityForResult(intent, 1102);
                    }
                } else {
                    Toast.makeText(context, R.string.feature_not_available, Toast.LENGTH_LONG).show();
                }
            }
        }
        callback.dismiss();
    }
}
