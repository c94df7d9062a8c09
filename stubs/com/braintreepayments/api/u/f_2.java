package com.braintreepayments.api.u;

/**
 * Stand-in for Braintree's response listener (billing service, renamed).
 */
public interface f_2<T> {

    void a(T response);
}
