package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

import com.braintreepayments.api.v.n_2;

import java.io.Serializable;

/**
 * Stand-in for the Braintree drop-in's request (billing service): what to pay and how, carried to the drop-in screen.
 */
public class DropInRequest implements Serializable {

    static final String EXTRA_REQUEST = "drop_in_request";

    private String amount;
    String clientToken;
    private boolean collectDeviceData;
    private boolean requestThreeDSecureVerification;
    private n_2 googlePaymentRequest;

    public DropInRequest a(String amount) {
        this.amount = amount;
        return this;
    }

    public DropInRequest b(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    public DropInRequest c(boolean collectDeviceData) {
        this.collectDeviceData = collectDeviceData;
        return this;
    }

    public DropInRequest o(boolean requestThreeDSecureVerification) {
        this.requestThreeDSecureVerification = requestThreeDSecureVerification;
        return this;
    }

    public DropInRequest j(n_2 googlePaymentRequest) {
        this.googlePaymentRequest = googlePaymentRequest;
        return this;
    }

    public Intent h(Context context) {
        // The request travels as a Serializable extra, whereas the library's DropInRequest is
        // Parcelable.
        return new Intent(context, DropInActivity.class).putExtra(EXTRA_REQUEST, this);
    }

    public boolean k() {
        return googlePaymentRequest != null;
    }
}
