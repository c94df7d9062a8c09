package com.braintreepayments.api.dropin.l;

/**
 * Stand-in for the Braintree drop-in's payment method types (billing service, renamed).
 */
public enum a {
    CARD,
    GOOGLE_PAYMENT
}
