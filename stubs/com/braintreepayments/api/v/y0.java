package com.braintreepayments.api.v;

/**
 * Stand-in for Braintree's Visa Checkout nonce (billing service, renamed). The stand-in service issues none.
 */
public abstract class y0 extends c0 {

    public abstract UserData m();

    public abstract w0 j();

    public abstract w0 l();

    public abstract e_2 k();

    public interface UserData {

        String b();

        String c();

        String d();

        String e();

        String f();
    }
}
