package com.zalberel.spotassist.library.crossdata;

import com.zalberel.spotassist.library.json.IPurchase;

import java.util.List;

/**
 * In-app products as the library sees them: billing state, local purchase records, trial and
 * gift state, product ids, buying.
 */
public interface IProductsProvider {
    boolean isProductPurchased(String productId);

    /** Ids of the products billing reports as owned. */
    List<String> listOwnedProducts();

    String getProductName(String productId);

    /** The last locally stored purchase of the product, or null. */
    IPurchase getProductPurchase(String productId);

    IPurchase getOrCreateProductPurchase(String productId, String purchaseTime, String orderId);

    /** Consumes the product's purchase through billing and marks the stored record consumed. */
    void consumeProductPurchase(String productId);

    void buyProductId(Object activity, String productId, String fromScreen);

    boolean isTrial();

    boolean isTrialStarted();

    String getTrialExpires();

    boolean isGifted();

    String getMonthAccessProductId();

    String getOneMonthCutawayProductId();

    String getCutawaySubscriptionProductId();

    String getForecastProductId();

    String getCanopyRangeProductId();

    String getCanopyPatternProductId();
}
