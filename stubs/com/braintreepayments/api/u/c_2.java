package com.braintreepayments.api.u;

/**
 * Stand-in for Braintree's error listener (billing service, renamed).
 */
public interface c_2 {

    void n(Exception error);
}
