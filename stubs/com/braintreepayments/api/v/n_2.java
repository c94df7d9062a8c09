package com.braintreepayments.api.v;

import java.io.Serializable;

/**
 * Stand-in for Braintree's Google Pay request (billing service, renamed): what the Google Pay sheet would ask for.
 */
public class n_2 implements Serializable {

    /**
     * Every setting here is only stored and never read, unlike the real request, whose settings
     * shape what the Google Pay sheet asks for.
     */
    private com.google.android.gms.wallet.n_2 transactionInfo;
    private boolean allowPrepaidCards;
    private int billingAddressFormat;
    private boolean billingAddressRequired;
    private boolean emailRequired;
    private boolean phoneNumberRequired;
    private boolean shippingAddressRequired;
    private String googleMerchantId;

    public n_2 F(com.google.android.gms.wallet.n_2 transactionInfo) {
        this.transactionInfo = transactionInfo;
        return this;
    }

    public n_2 a(boolean allowPrepaidCards) {
        this.allowPrepaidCards = allowPrepaidCards;
        return this;
    }

    public n_2 b(int billingAddressFormat) {
        this.billingAddressFormat = billingAddressFormat;
        return this;
    }

    public n_2 d(boolean billingAddressRequired) {
        this.billingAddressRequired = billingAddressRequired;
        return this;
    }

    public n_2 e(boolean emailRequired) {
        this.emailRequired = emailRequired;
        return this;
    }

    public n_2 x(boolean phoneNumberRequired) {
        this.phoneNumberRequired = phoneNumberRequired;
        return this;
    }

    public n_2 C(boolean shippingAddressRequired) {
        this.shippingAddressRequired = shippingAddressRequired;
        return this;
    }

    public n_2 p(String googleMerchantId) {
        this.googleMerchantId = googleMerchantId;
        return this;
    }
}
