package com.braintreepayments.api.v;

/**
 * Stand-in for Braintree's Google Pay card nonce (billing service, renamed). The stand-in service issues none.
 */
public abstract class l_2 extends c0 {

    public abstract String n();

    public abstract String m();

    public abstract e0 k();

    public abstract e0 o();

    public abstract e_2 l();
}
