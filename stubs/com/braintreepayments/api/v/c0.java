package com.braintreepayments.api.v;

import android.os.Parcelable;

/**
 * Stand-in for Braintree's payment method nonce (billing service, renamed). The stand-in service issues none.
 */
public abstract class c0 implements Parcelable {

    public abstract String d();

    public abstract String b();
}
