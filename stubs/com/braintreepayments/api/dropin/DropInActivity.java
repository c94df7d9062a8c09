package com.braintreepayments.api.dropin;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.s.n_2;
import com.braintreepayments.api.u.g_2;
import com.braintreepayments.api.v.k_2;

/**
 * Stand-in for the Braintree drop-in screen (billing service). It opens with its request and waits for a payment
 * method to be chosen; the stand-in service can take none, so a chosen method ends it with an error result. Back
 * cancels it. It never returns a payment.
 */
public class DropInActivity extends AppCompatActivity implements g_2 {

    public static final String EXTRA_ERROR = "drop_in_error";

    protected DropInRequest E;
    protected com.braintreepayments.api.a F;
    protected k_2 G;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        E = (DropInRequest) getIntent().getSerializableExtra(DropInRequest.EXTRA_REQUEST);
        try {
            F = com.braintreepayments.api.a.x2(this, E.clientToken);
        } catch (n_2 e) {
            fail(e);
        }
    }

    @Override
    public void l(k_2 configuration) {
        G = configuration;
    }

    public void E(com.braintreepayments.api.dropin.l.a paymentMethodType) {
        fail(new Exception(paymentMethodType + " payments are not available"));
    }

    private void fail(Exception error) {
        setResult(RESULT_FIRST_USER, new Intent().putExtra(EXTRA_ERROR, error));
        finish();
    }
}
