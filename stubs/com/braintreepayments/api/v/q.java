package com.braintreepayments.api.v;

/**
 * Stand-in for Braintree's local payment result (billing service, renamed). The stand-in service issues none.
 */
public abstract class q extends c0 {

    public abstract String m();

    public abstract String q();

    public abstract String l();

    public abstract String o();

    public abstract String n();

    public abstract String k();

    public abstract e0 j();

    public abstract e0 p();
}
