package com.lanratix.braintree;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.v.c0;
import com.braintreepayments.api.v.e0;
import com.braintreepayments.api.v.e_2;
import com.braintreepayments.api.v.i_2;
import com.braintreepayments.api.v.l_2;
import com.braintreepayments.api.v.n_2;
import com.braintreepayments.api.v.q;
import com.braintreepayments.api.v.t;
import com.braintreepayments.api.v.u0;
import com.braintreepayments.api.v.w0;
import com.braintreepayments.api.v.y0;

import app.settings.StringDecoder;

public class TestActivity extends AppCompatActivity {

    c0 paymentMethodNonce;

    private void logPaymentResult(c0 paymentMethodNonce, String deviceData) {
        this.paymentMethodNonce = paymentMethodNonce;
        Log.i(StringDecoder.decode(""),paymentMethodNonce.d());
        Log.i(StringDecoder.decode(""),deviceData);
        String result = "";
        if (this.paymentMethodNonce instanceof i_2) {
            i_2 payPalNonce = (i_2) this.paymentMethodNonce;
            result = describePayPalNonce(payPalNonce);
        } else if (this.paymentMethodNonce instanceof t) {
            t cardNonce = (t) this.paymentMethodNonce;
            result = describeCardNonceWithBin(cardNonce);
        } else if (this.paymentMethodNonce instanceof l_2) {
            l_2 venmoNonce = (l_2) this.paymentMethodNonce;
            result = describeVenmoNonce(venmoNonce);
        } else  if (this.paymentMethodNonce instanceof y0) {
            y0 googlePayNocne = (y0) this.paymentMethodNonce;
            result = describeGooglePayNonce(googlePayNocne);
        } else if (this.paymentMethodNonce instanceof u0) {
            u0 simpleNonce = (u0) this.paymentMethodNonce;
            result = describeSimpleNonce(simpleNonce);
        } else if (this.paymentMethodNonce instanceof q) {
            q cardNonce = (q) this.paymentMethodNonce;
            result = describeCardNonce(cardNonce);
        }
        Log.i(StringDecoder.decode(""),result);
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

    public static String describeThreeDSecureInfo(e_2 e) {
        return StringDecoder.decode("")+e.g() +
                StringDecoder.decode("")+e.g() +
                StringDecoder.decode("")+e.e() +
                StringDecoder.decode("")+e.f() +
                StringDecoder.decode("")+e.c() +
                StringDecoder.decode("")+e.i() +
                StringDecoder.decode("")+e.h() +
                StringDecoder.decode("")+e.d() +
                StringDecoder.decode("")+e.j();

    }

    public static String describePayPalNonce(i_2 n) {
        return StringDecoder.decode("")+
                n.l() +"\n"+ describeThreeDSecureInfo(n.k())+
                StringDecoder.decode("")+ n.m().c()+
                StringDecoder.decode("")+ n.m().b()+
                StringDecoder.decode("")+ n.m().f();
    }

    public static String describeVenmoNonce(l_2 n) {
        return StringDecoder.decode("")+n.n()+
                StringDecoder.decode("")+n.b()+
                StringDecoder.decode("")+n.m()+
                StringDecoder.decode("")+describeCardDetails(n.k())+
                StringDecoder.decode("")+describeCardDetails(n.o())+"\n"+describeThreeDSecureInfo(n.l());
    }

    public static String describeCardNonce(q n) {
        return StringDecoder.decode("")+n.m()+
                StringDecoder.decode("")+n.q()+
                StringDecoder.decode("")+n.l()+
                StringDecoder.decode("")+n.o()+
                StringDecoder.decode("")+n.n()+
                StringDecoder.decode("")+n.k()+
                StringDecoder.decode("")+describeCardDetails(n.j())+
                StringDecoder.decode("")+describeCardDetails(n.p());
    }

    public static String describeCardNonceWithBin(t n) {
        return StringDecoder.decode("")+n.n()+
                StringDecoder.decode("")+n.o()+
                StringDecoder.decode("")+n.m()+
                StringDecoder.decode("")+n.q()+
                StringDecoder.decode("")+n.p()+
                StringDecoder.decode("")+n.k()+
                StringDecoder.decode("")+describeCardDetails(n.j())+
                StringDecoder.decode("")+describeCardDetails(n.r());
    }

    public static String describeSimpleNonce(u0 simple) {
        return StringDecoder.decode("")+ simple.j();
    }

    public static String describeGooglePayNonce(y0 g) {
        return StringDecoder.decode("")+g.m().c()+
                StringDecoder.decode("")+g.m().e()+
                StringDecoder.decode("")+g.m().d()+
                StringDecoder.decode("")+g.m().f()+
                StringDecoder.decode("")+g.m().b()+
                StringDecoder.decode("")+describeAddress(g.j())+
                StringDecoder.decode("")+describeAddress(g.l())+"\n"+
                describeThreeDSecureInfo(g.k());
    }

    private DropInRequest buildDropInRequest() {

        n_2 googlePayRequest = new n_2();
        com.google.android.gms.wallet.n_2.a transactionInfoBuilder = com.google.android.gms.wallet.n_2.q();
        transactionInfoBuilder.b(StringDecoder.decode(""));
        transactionInfoBuilder.c(StringDecoder.decode(""));
        transactionInfoBuilder.d(3);
        googlePayRequest.F(transactionInfoBuilder.a());
        googlePayRequest.a(true);
        googlePayRequest.b(1);
        googlePayRequest.d(false);
        googlePayRequest.e(false);
        googlePayRequest.x(false);
        googlePayRequest.C(false);
        googlePayRequest.p(StringDecoder.decode(""));

        DropInRequest dropInRequest = new DropInRequest();
        dropInRequest.a(StringDecoder.decode(""));
        dropInRequest.b(StringDecoder.decode(""));
        dropInRequest.c(true);
        dropInRequest.o(true);
        dropInRequest.j(googlePayRequest);
        return dropInRequest;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                com.braintreepayments.api.dropin.a result = data.getParcelableExtra(StringDecoder.decode(""));
                logPaymentResult(result.c(), result.b());
            }
        } else {
            Exception error = data == null ? null
                    : (Exception)data.getSerializableExtra(StringDecoder.decode(""));
            if (error != null) {
                Log.i(StringDecoder.decode(""),StringDecoder.decode("")+error.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a recreated screen gets the running drop-in's result; it starts no second one
        if (savedInstanceState != null) return;
        launchDropIn();
    }

    public void launchDropIn() {
        startActivityForResult(buildDropInRequest().h(this), 1);
    }
}
