package com.braintreepayments.api.v;

/**
 * Stand-in for Braintree's Visa Checkout address (billing service, renamed).
 */
public interface w0 {

    String b();

    String c();

    String d();

    String e();

    String f();

    String g();

    String h();

    String i();

    String j();
}
