package com.braintreepayments.api;

import com.braintreepayments.api.v.n_2;

/**
 * Stand-in for Braintree's Google Pay client (billing service, renamed). This host has no Google Pay: it is never
 * ready to pay, and a payment request fails with an error sent to the fragment's activity.
 */
public class f_2 {

    public static void j(a fragment, com.braintreepayments.api.u.f_2<Boolean> listener) {
        // Always answers not ready, whereas Braintree asks Google Pay whether this device can pay.
        listener.a(false);
    }

    public static void m(a fragment, n_2 request) {
        fragment.postError(new Exception("Google Pay is not available"));
    }
}
