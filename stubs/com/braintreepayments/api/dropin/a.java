package com.braintreepayments.api.dropin;

import android.os.Parcelable;

import com.braintreepayments.api.v.c0;

/**
 * Stand-in for the Braintree drop-in's result (billing service, renamed): a nonce and device data. The stand-in
 * drop-in returns none.
 */
public abstract class a implements Parcelable {

    public abstract c0 c();

    public abstract String b();
}
