package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client as the main screen uses it (billing; the store is not part of this build).
 * It connects at once and a product query answers with the products asked for, but a purchase flow always ends
 * unpaid: no purchase is ever granted, unless a test has called {@link #setPaid}.
 */
public class BillingClient {

    public interface BillingClientStateListener {
        void onBillingSetupFinished(boolean ready);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(List<ProductDetails> productDetails);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(String productId, boolean purchased);
    }

    /** A product of the store: its id and type. */
    public static class ProductDetails {
        private final String productId;
        private final String productType;

        ProductDetails(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductType() {
            return productType;
        }
    }

    private static boolean paid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProductDetailsResponseListener productDetailsListener;
    private final PurchasesUpdatedListener purchasesListener;

    public BillingClient(ProductDetailsResponseListener productDetailsListener, PurchasesUpdatedListener purchasesListener) {
        this.productDetailsListener = productDetailsListener;
        this.purchasesListener = purchasesListener;
    }

    /** For tests only: whether a purchase flow ends paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(true));
    }

    public void queryProductDetails(String productType, List<String> productIds, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (String productId : productIds) {
            details.add(new ProductDetails(productId, productType));
        }
        // Every id asked for comes back with details, unlike Play Billing, which returns only
        // products the store has.
        handler.post(() -> listener.onProductDetailsResponse(details));
    }

    /** The listener given at construction, that goes on to the purchase. */
    public ProductDetailsResponseListener getProductDetailsListener() {
        return productDetailsListener;
    }

    public void launchBillingFlow(Activity activity, ProductDetails productDetails) {
        boolean purchased = paid;
        // Play Billing would show its purchase screen; here the result is just the paid flag as
        // read at launch.
        handler.post(() -> purchasesListener.onPurchasesUpdated(productDetails.getProductId(), purchased));
    }
}
