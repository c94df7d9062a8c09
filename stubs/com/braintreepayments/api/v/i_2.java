package com.braintreepayments.api.v;

/**
 * Stand-in for Braintree's card nonce (billing service, renamed). The stand-in service issues none.
 */
public abstract class i_2 extends c0 {

    public abstract String l();

    public abstract e_2 k();

    public abstract ThreeDSecure m();

    public interface ThreeDSecure {

        boolean b();

        boolean c();

        boolean f();
    }
}
