package com.braintreepayments.api.v;

/**
 * Stand-in for Braintree's PayPal account nonce (billing service, renamed). The stand-in service issues none.
 */
public abstract class t extends c0 {

    public abstract String n();

    public abstract String o();

    public abstract String m();

    public abstract String q();

    public abstract String p();

    public abstract String k();

    public abstract e0 j();

    public abstract e0 r();
}
