package com.braintreepayments.api.u;

/**
 * Stand-in for Braintree's cancel listener (billing service, renamed).
 */
public interface b {

    void C(int requestCode);
}
