// Stand-in for the Play Billing client (billing 4.x API shape): connects at once, serves SKU details from
// /billing-catalog.json, owns nothing (unpaid), and every purchase flow ends USER_CANCELED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();

    /** TEST HOOK ONLY (no app code calls it): the stand-in then reports this purchase as owned. */
    public static synchronized void addOwnedPurchaseForTests(Purchase purchase) {
        ownedPurchases.add(purchase);
    }

    /** TEST HOOK ONLY: forgets the purchases added by tests. */
    public static synchronized void clearOwnedPurchasesForTests() {
        ownedPurchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(code == 0 ? "" : "User canceled").build();
    }

    /** The catalog's SKU entries (productId, type, title, description, price). */
    private static List<JSONObject> catalog() {
        List<JSONObject> entries = new ArrayList<JSONObject>();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalog.json")) {
            JSONArray skus = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("skus");
            for (int i = 0; i < skus.length(); i++) entries.add(skus.getJSONObject(i));
        } catch (Exception e) {
            throw new IllegalStateException("billing-catalog.json not readable from the class path", e);
        }
        return entries;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        try {
            for (JSONObject e : catalog()) {
                if (params.getSkusList().contains(e.getString("productId")) && e.getString("type").equals(params.getSkuType())) {
                    found.add(new SkuDetails(e.toString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** Owned purchases of the type (a SKU missing from the catalog counts as in-app); none unless a test added some. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<String> subs = new ArrayList<String>();
        for (JSONObject e : catalog()) {
            if (SkuType.SUBS.equals(e.optString("type"))) subs.add(e.optString("productId"));
        }
        List<Purchase> found = new ArrayList<Purchase>();
        synchronized (BillingClient.class) {
            for (Purchase p : ownedPurchases) {
                if (subs.containsAll(p.getSkus()) == SkuType.SUBS.equals(skuType)) found.add(p);
            }
        }
        handler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    /** The flow starts (OK) and the user backs out: USER_CANCELED with no purchases follows. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    /** Answers OK; an owned test purchase with the token is no longer owned. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        synchronized (BillingClient.class) {
            ownedPurchases.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        handler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }
}
