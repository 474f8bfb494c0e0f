package com.zalberel.spotassist.library.json;

/**
 * A locally stored product purchase.
 */
public interface IPurchase {
    String getProductId();

    /** Purchase time as DatetimeParser.stringForDatetime writes it (server UTC format). */
    String getPurchaseDate();

    boolean isConsumed();
}
