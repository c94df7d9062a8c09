package com.braintreepayments.api.v;

/**
 * Stand-in for Braintree's Venmo account nonce (billing service, renamed). The stand-in service issues none.
 */
public abstract class u0 extends c0 {

    public abstract String j();
}
