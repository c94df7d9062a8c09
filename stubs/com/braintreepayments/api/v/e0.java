package com.braintreepayments.api.v;

/**
 * Stand-in for Braintree's postal address (billing service, renamed).
 */
public interface e0 {

    String c();

    String d();

    String e();

    String f();

    String g();

    String h();

    String i();

    String j();

    String k();
}
