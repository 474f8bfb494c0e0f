/*
 * Represents one bought product as an ORM row holding its product id, purchase date, order id and
 * consumed flag. ResultsReader reads and writes these fields as JSON keys, and
 * ReadPurchasesJsonTask swaps the whole stored table for the server's list.
 */
package com.zalberel.spotassist.json;

import com.orm.SugarRecord;
import com.zalberel.spotassist.library.json.IPurchase;

/**
 * A product purchase kept locally and synced with the server; the field names are its JSON keys.
 */
public class Purchase extends SugarRecord<Purchase> implements JsonObject, IPurchase {
    private String productId;
    private String purchaseDate;
    private String orderId;
    /**
     * Gson builds records through the no-arg constructor, so a JSON entry without a consumed key
     * keeps this false.
     */
    private boolean consumed = false;

    public Purchase() {
    }

    public Purchase(String productId, String purchaseDate, String orderId) {
        this.productId = productId;
        this.purchaseDate = purchaseDate;
        this.orderId = orderId;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
