package com.lanratix.braintree;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ViewSwitcher;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.e_2;
import com.braintreepayments.api.u.f_2;
import com.braintreepayments.api.v.k_2;

import app.settings.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GooglePayDropInActivity extends DropInActivity {

    public static final String GOOGLE_PAY_RESULT_EXTRA = StringDecoder.decode("");
    public static final String TOKEN_RESULT_EXTRA = StringDecoder.decode("");

    private String token;

    @Override
    public void l(k_2 configuration) {
        this.G = configuration;
        try {
            // Private members of the drop-in superclass are reached by reflection
            Method getEnableGooglePay = E.getClass().getDeclaredMethod(StringDecoder.decode(""));
            getEnableGooglePay.setAccessible(true);
            boolean enabled = (Boolean) getEnableGooglePay.invoke(E);

            Field typeField = this.getClass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
            typeField.setAccessible(true);
            String type = (String) typeField.get(GooglePayDropInActivity.this);

            if (enabled && TextUtils.isEmpty(type)) {
                e_2.b(this.F, new f_2<String>() {
                    @Override
                    public void a(String token) {
                        try {
                            GooglePayDropInActivity.this.token = token;
                            typeField.set(GooglePayDropInActivity.this, token);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            Method showProgress = this.getClass().getSuperclass().getDeclaredMethod(StringDecoder.decode(""), boolean.class);
            showProgress.setAccessible(true);
            if (this.E.k()) {
                com.braintreepayments.api.f_2.j(this.F, new f_2<Boolean>() {
                    @Override
                    public void a(Boolean result) {
                        try {
                            showProgress.invoke(GooglePayDropInActivity.this, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    showProgress.invoke(this, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void E(com.braintreepayments.api.dropin.l.a paymentMethodType) {
        try {
            Field viewFlipperField = getClass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
            viewFlipperField.setAccessible(true);

            Method setDisplayedChild = ViewSwitcher.class.getMethod(StringDecoder.decode(""), int.class);
            setDisplayedChild.setAccessible(true);
            setDisplayedChild.invoke(viewFlipperField.get(this), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (paymentMethodType == com.braintreepayments.api.dropin.l.a.GOOGLE_PAYMENT) {
            Intent result = new Intent()
                    .putExtra(GOOGLE_PAY_RESULT_EXTRA, true)
                    .putExtra(TOKEN_RESULT_EXTRA, token);
            setResult(RESULT_OK, result);
            finish();
        } else {
            super.E(paymentMethodType);
        }
    }
}
