package com.braintreepayments.api.u;

import com.braintreepayments.api.v.c0;

/**
 * Stand-in for Braintree's listener for a created payment method nonce (billing service, renamed).
 */
public interface l_2 {

    void f(c0 paymentMethodNonce);
}
