package com.lanratix.braintree;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.u.c_2;
import com.braintreepayments.api.u.f_2;
import com.braintreepayments.api.u.g_2;
import com.braintreepayments.api.u.l_2;
import com.braintreepayments.api.v.c0;
import com.braintreepayments.api.v.e0;
import com.braintreepayments.api.v.i_2;
import com.braintreepayments.api.v.k_2;
import com.braintreepayments.api.v.n_2;
import com.braintreepayments.api.v.q;
import com.braintreepayments.api.v.t;
import com.braintreepayments.api.v.u0;
import com.braintreepayments.api.v.w0;
import com.braintreepayments.api.v.y0;

import app.settings.StringDecoder;
import com.lanratix.ss.lite.R;

public class BraintreePaymentActivity extends AppCompatActivity implements g_2, l_2, com.braintreepayments.api.u.b, c_2 {

    public static final String DROP_IN_RESULT_EXTRA = StringDecoder.decode("");
    public static final String CURRENCY_RESULT_EXTRA = StringDecoder.decode("");
    public static final String TOTAL_PRICE_RESULT_EXTRA = StringDecoder.decode("");
    public static final String PAYMENT_METHOD_NONCE_EXTRA = StringDecoder.decode("");
    public static final String DEVICE_DATA_EXTRA = StringDecoder.decode("");

    private static final String TOTAL_PRICE_INPUT_EXTRA = StringDecoder.decode("");
    private static final String CUSTOMER_ID_EXTRA = StringDecoder.decode("");
    private static final String CURRENCY_INPUT_EXTRA = StringDecoder.decode("");
    private static final String AUTHORIZATION_INPUT_EXTRA = StringDecoder.decode("");

    private String totalPrice;
    private String currencyCode;
    private String authorization;

    private c0 paymentMethodNonce;
    private String deviceData;
    private com.braintreepayments.api.a braintreeClient;

    private void handlePaymentResult(c0 paymentMethodNonce, String deviceData) {
        this.paymentMethodNonce = paymentMethodNonce;
        if (this.paymentMethodNonce instanceof i_2) {
            i_2 payPalNonce = (i_2) this.paymentMethodNonce;
            describePayPalNonce(payPalNonce);
        } else if (this.paymentMethodNonce instanceof t) {
            t cardNonce = (t) this.paymentMethodNonce;
            describeCardNonceWithBin(cardNonce);
        } else if (this.paymentMethodNonce instanceof com.braintreepayments.api.v.l_2) {
            com.braintreepayments.api.v.l_2 venmoNonce = (com.braintreepayments.api.v.l_2) this.paymentMethodNonce;
            describeVenmoNonce(venmoNonce);
        } else if (this.paymentMethodNonce instanceof y0) {
            y0 googlePayNocne = (y0) this.paymentMethodNonce;
            describeGooglePayNonce(googlePayNocne);
        } else if (this.paymentMethodNonce instanceof u0) {
            u0 simpleNonce = (u0) this.paymentMethodNonce;
            describeSimpleNonce(simpleNonce);
        } else if (this.paymentMethodNonce instanceof q) {
            q cardNonce = (q) this.paymentMethodNonce;
            describeCardNonce(cardNonce);
        }
    }

    private static String describeCardDetails(e0 details) {
        return details == null ? StringDecoder.decode("") :
                details.h() + " " + details.k() + " " +
                        details.d() + " " + details.e() + " " + details.i() + " " + details.g() + " " + details.j() + " " + details.c() + " " + details.f();
    }

    private static String describeAddress(w0 a) {
        return a.d() + " " + a.e() + " " + a.j() + " " +
                a.c() + " " + a.f() + " " + a.h() + " " + a.i() + " " +
                a.b() + " " + a.g();
    }

    public static String describeThreeDSecureInfo(com.braintreepayments.api.v.e_2 e) {
        return StringDecoder.decode("") + e.g() +
                StringDecoder.decode("") + e.g() +
                StringDecoder.decode("") + e.e() +
                StringDecoder.decode("") + e.f() +
                StringDecoder.decode("") + e.c() +
                StringDecoder.decode("") + e.i() +
                StringDecoder.decode("") + e.h() +
                StringDecoder.decode("") + e.d() +
                StringDecoder.decode("") + e.j();

    }

    public static String describePayPalNonce(i_2 n) {
        return StringDecoder.decode("") +
                n.l() + "\n" + describeThreeDSecureInfo(n.k()) +
                StringDecoder.decode("") + n.m().c() +
                StringDecoder.decode("") + n.m().b() +
                StringDecoder.decode("") + n.m().f();
    }

    public static String describeVenmoNonce(com.braintreepayments.api.v.l_2 n) {
        return StringDecoder.decode("") + n.n() +
                StringDecoder.decode("") + n.b() +
                StringDecoder.decode("") + n.m() +
                StringDecoder.decode("") + describeCardDetails(n.k()) +
                StringDecoder.decode("") + describeCardDetails(n.o()) + "\n" + describeThreeDSecureInfo(n.l());
    }

    public static String describeCardNonce(q n) {
        return StringDecoder.decode("") + n.m() +
                StringDecoder.decode("") + n.q() +
                StringDecoder.decode("") + n.l() +
                StringDecoder.decode("") + n.o() +
                StringDecoder.decode("") + n.n() +
                StringDecoder.decode("") + n.k() +
                StringDecoder.decode("") + describeCardDetails(n.j()) +
                StringDecoder.decode("") + describeCardDetails(n.p());
    }

    public static String describeCardNonceWithBin(t n) {
        return StringDecoder.decode("") + n.n() +
                StringDecoder.decode("") + n.o() +
                StringDecoder.decode("") + n.m() +
                StringDecoder.decode("") + n.q() +
                StringDecoder.decode("") + n.p() +
                StringDecoder.decode("") + n.k() +
                StringDecoder.decode("") + describeCardDetails(n.j()) +
                StringDecoder.decode("") + describeCardDetails(n.r());
    }

    public static String describeSimpleNonce(u0 simple) {
        return StringDecoder.decode("") + simple.j();
    }

    public static String describeGooglePayNonce(y0 g) {
        return StringDecoder.decode("") + g.m().c() +
                StringDecoder.decode("") + g.m().e() +
                StringDecoder.decode("") + g.m().d() +
                StringDecoder.decode("") + g.m().f() +
                StringDecoder.decode("") + g.m().b() +
                StringDecoder.decode("") + describeAddress(g.j()) +
                StringDecoder.decode("") + describeAddress(g.l()) + "\n" +
                describeThreeDSecureInfo(g.k());
    }

    private DropInRequest buildDropInRequest() {

        Intent intent = getIntent();
        totalPrice = intent.getStringExtra(TOTAL_PRICE_INPUT_EXTRA);
        currencyCode = intent.getStringExtra(CURRENCY_INPUT_EXTRA);
        authorization = intent.getStringExtra(AUTHORIZATION_INPUT_EXTRA);

        DropInRequest dropInRequest = new DropInRequest();
        dropInRequest.a(currencyCode);
        dropInRequest.b(authorization);
        dropInRequest.c(true);
        dropInRequest.o(true);
        dropInRequest.j(buildGooglePayRequest(intent));

        return dropInRequest;
    }

    private n_2 buildGooglePayRequest(Intent intent) {
        String customerId = intent.getStringExtra(CUSTOMER_ID_EXTRA);
        n_2 googlePayRequest = new n_2();
        com.google.android.gms.wallet.n_2.a transactionInfoBuilder = com.google.android.gms.wallet.n_2.q();
        transactionInfoBuilder.b(totalPrice);
        transactionInfoBuilder.c(currencyCode);
        transactionInfoBuilder.d(3);
        googlePayRequest.F(transactionInfoBuilder.a());
        googlePayRequest.a(true);
        googlePayRequest.b(1);
        googlePayRequest.d(false);
        googlePayRequest.e(true);
        googlePayRequest.x(true);
        googlePayRequest.C(false);
        googlePayRequest.p(customerId);
        return googlePayRequest;
    }

    @Override
    public void l(k_2 configuration) {
        if (configuration.h().f(this)) {
            com.braintreepayments.api.f_2.j(braintreeClient, new f_2<Boolean>() {
                @Override
                public void a(Boolean aBoolean) {
                    com.braintreepayments.api.f_2.m(braintreeClient, buildGooglePayRequest(getIntent()));
                }
            });
        }
    }

    @Override
    public void f(c0 nonce) {
        Intent result = new Intent()
                .putExtra(PAYMENT_METHOD_NONCE_EXTRA, nonce)
                .putExtra(TOTAL_PRICE_RESULT_EXTRA, totalPrice)
                .putExtra(CURRENCY_RESULT_EXTRA, currencyCode)
                .putExtra(DEVICE_DATA_EXTRA, deviceData);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void C(int i) {
        finish();
    }

    @Override
    public void n(Exception e) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    com.braintreepayments.api.dropin.a result = data.getParcelableExtra(StringDecoder.decode(""));
                    if (result == null) {
                        boolean success = data.getBooleanExtra(StringDecoder.decode(""), false);
                        deviceData = data.getStringExtra(DEVICE_DATA_EXTRA);
                        if (success) {

                            try {
                                braintreeClient = com.braintreepayments.api.a.x2(this, authorization);
                            } catch (com.braintreepayments.api.s.n_2 e) {

                            }
                        }
                        // Stays open; the result is delivered through the listener callbacks
                        return;
                    } else {
                        if (result.c() != null) {
                            handlePaymentResult(result.c(), result.b());
                        }
                        Intent intent = new Intent();
                        intent.putExtra(DROP_IN_RESULT_EXTRA, result);
                        intent.putExtra(TOTAL_PRICE_RESULT_EXTRA, totalPrice);
                        intent.putExtra(CURRENCY_RESULT_EXTRA, currencyCode);
                        setResult(RESULT_OK, intent);
                    }
                }
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_braintree);
        if (getIntent() == null) {
            finish();
            return;
        }
        launchDropIn();

    }

    public void launchDropIn() {
        Intent intent = buildDropInRequest()
                .h(this);
        intent.setClass(this, GooglePayDropInActivity.class);
        startActivityForResult(intent, 1);
    }
}
