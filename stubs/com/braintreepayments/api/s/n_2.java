package com.braintreepayments.api.s;

/**
 * Stand-in for Braintree's invalid-argument exception (billing service, renamed): the authorization is not usable.
 */
public class n_2 extends Exception {

    public n_2(String message) {
        super(message);
    }
}
