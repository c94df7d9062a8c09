package com.braintreepayments.api.u;

import com.braintreepayments.api.v.k_2;

/**
 * Stand-in for Braintree's configuration listener (billing service, renamed).
 */
public interface g_2 {

    void l(k_2 configuration);
}
