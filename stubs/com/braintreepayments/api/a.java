package com.braintreepayments.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.braintreepayments.api.s.n_2;
import com.braintreepayments.api.u.c_2;
import com.braintreepayments.api.u.g_2;
import com.braintreepayments.api.v.k_2;

/**
 * Stand-in for Braintree's headless fragment (billing service, renamed): attached to an activity, it hands the
 * activity the configuration and passes errors on to it. It never creates a payment method nonce, so no payment
 * completes through it.
 */
public class a extends Fragment {

    public static a x2(AppCompatActivity activity, String authorization) throws n_2 {
        // Only an empty authorization is refused here; Braintree also refuses one that is not a
        // valid token or key.
        if (TextUtils.isEmpty(authorization)) {
            throw new n_2("No authorization");
        }
        a fragment = new a();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "braintree").commitNow();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the configuration comes after x2 has returned, as a server's answer would
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getActivity() instanceof g_2) {
                ((g_2) getActivity()).l(new k_2());
            }
        });
    }

    void postError(Exception error) {
        if (getActivity() instanceof c_2) {
            ((c_2) getActivity()).n(error);
        }
    }
}
