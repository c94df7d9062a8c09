/*
 * Here a() builds with no checks, unlike the Pay library's transaction builder, which rejects a
 * missing currency code.
 */
package com.google.android.gms.wallet;

import java.io.Serializable;

/**
 * Stand-in for Google Pay's transaction info and its builder (billing service, renamed).
 */
public class n_2 implements Serializable {

    private String totalPrice;
    private String currencyCode;
    private int totalPriceStatus;

    public static a q() {
        return new a();
    }

    public static class a {

        private final n_2 info = new n_2();

        public a b(String totalPrice) {
            info.totalPrice = totalPrice;
            return this;
        }

        public a c(String currencyCode) {
            info.currencyCode = currencyCode;
            return this;
        }

        public a d(int totalPriceStatus) {
            info.totalPriceStatus = totalPriceStatus;
            return this;
        }

        public n_2 a() {
            return info;
        }
    }
}
