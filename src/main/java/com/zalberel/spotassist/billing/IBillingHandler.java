package com.zalberel.spotassist.billing;

import com.android.billingclient.api.Purchase;

/**
 * Receives the events of BillingDataSource: setup, restored purchases and the steps of a purchase
 * flow.
 */
public interface IBillingHandler {
    void onBillingInitialized();

    void onPurchaseHistoryRestored();

    void onProductCheckout(String productId);

    void onProductPurchased(String productId, Purchase purchase);

    /** The flow was cancelled; productId is the SKU of that flow, or null if unknown. */
    void onProductPurchaseSkipped(String productId);

    void onBillingError(int errorCode, Throwable error);
}
