package com.braintreepayments.api.v;

/**
 * Stand-in for Braintree's card bin data (billing service, renamed).
 */
public interface e_2 {

    String c();

    String d();

    String e();

    String f();

    String g();

    String h();

    String i();

    String j();
}
