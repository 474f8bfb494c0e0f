/*
 * Keeps one Play Billing client behind a static instance. Construction connects, and a successful
 * setup loads SKU details into a detail map and per-SKU LiveData, tells the handler, then queries
 * owned purchases. Every purchase that reaches the purchases map has passed keepPurchases, which
 * also acknowledges or consumes it, and consume removes it again. A purchase flow stores its SKU
 * in flowSku so onPurchasesUpdated can name the SKU when the user cancels. Each event goes through
 * tell, which picks its receiver at the moment of delivery.
 */
package com.zalberel.spotassist.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.zalberel.spotassist.SpotassistApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Play Billing connection for the app's SKUs. Loads their details, keeps the owned purchases whose
 * signature Security accepts (no other purchase counts as owned), runs purchase flows and tells
 * the current activity when it is an IBillingHandler, or else the handler, about each event.
 * The billing client calls back on the main thread.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingDataSource";

    private static BillingDataSource sInstance;

    /**
     * One callback to deliver; tell chooses the receiver when the event is sent, so the lambdas
     * built here hold no handler of their own.
     */
    private interface Event {
        void to(IBillingHandler handler);
    }

    private final BillingClient billingClient;
    /**
     * Fixed at construction; a later getInstance call with the same handler keeps these lists even
     * if it passes other SKU arrays.
     */
    private final List<String> inappSkus, subscriptionSkus, autoConsumeSkus;
    private final IBillingHandler handler;

    /**
     * Filled by querySkuDetails callbacks; launchBillingFlow fails with ITEM_UNAVAILABLE for any
     * SKU missing here.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /** Verified, purchased purchases by SKU. */
    private final Map<String, Purchase> purchases = new HashMap<>();
    /**
     * One LiveData per SKU, created on first request by live(), so a screen can observe a SKU
     * before its details arrive and receive the value once querySkuDetails sets it.
     */
    private final Map<String, MutableLiveData<String>> titles = new HashMap<>(), descriptions = new HashMap<>(), prices = new HashMap<>();
    private final MutableLiveData<List<Purchase>> newPurchases = new MutableLiveData<>();

    /**
     * connecting stops isBillingSetupComplete from starting a second connection while one is still
     * pending.
     */
    private boolean setupComplete, connecting;
    /**
     * Until onBillingSetupFinished runs, the setup getters report a disconnected service.
     */
    private int setupCode = BillingResponseCode.SERVICE_DISCONNECTED;
    private String setupMessage = "Billing setup not finished";
    /**
     * Counts down the two purchase queries started by refreshPurchases; the restore event fires
     * when it reaches zero.
     */
    private int purchaseQueriesLeft;
    /** SKU of the purchase flow in progress. */
    private String flowSku;

    /**
     * One data source per handler: a call with another handler ends the old connection and starts
     * a new one.
     */
    public static synchronized BillingDataSource getInstance(Context context, String[] inappSkus, String[] subscriptionSkus,
            String[] autoConsumeSkus, IBillingHandler handler) {
        // The handler is compared by reference, so passing the same object again returns the
        // existing instance unchanged.
        if (sInstance == null || sInstance.handler != handler) {
            if (sInstance != null) {
                sInstance.billingClient.endConnection();
            }
            // The application context keeps the billing client from holding on to an activity.
            sInstance = new BillingDataSource(context.getApplicationContext(), inappSkus, subscriptionSkus, autoConsumeSkus, handler);
        }
        return sInstance;
    }

    private BillingDataSource(Context context, String[] inappSkus, String[] subscriptionSkus, String[] autoConsumeSkus,
            IBillingHandler handler) {
        this.inappSkus = Arrays.asList(inappSkus);
        this.subscriptionSkus = Arrays.asList(subscriptionSkus);
        this.autoConsumeSkus = Arrays.asList(autoConsumeSkus);
        this.handler = handler;
        // The builder allows pending purchases; keepPurchases then ignores any purchase that is
        // not yet in the PURCHASED state.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        connect();
    }

    private void connect() {
        // Set before startConnection so a status check made during the attempt does not start
        // another one.
        connecting = true;
        billingClient.startConnection(this);
    }

    private void tell(Event event) {
        // Falls back to the given handler when there is no app instance or the current activity
        // does not implement IBillingHandler.
        Activity current = SpotassistApp.getInstance() == null ? null : SpotassistApp.getInstance().getCurrentActivity();
        event.to(current instanceof IBillingHandler ? (IBillingHandler) current : handler);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        connecting = false;
        setupCode = result.getResponseCode();
        setupMessage = result.getDebugMessage();
        // Only an OK response counts as set up; any other code is reported as a billing error and
        // nothing is queried.
        setupComplete = setupCode == BillingResponseCode.OK;
        if (!setupComplete) {
            Log.w(TAG, "Billing setup failed: " + setupCode + " " + setupMessage);
            tell(h -> h.onBillingError(setupCode, new Exception(setupMessage)));
            return;
        }
        // Both detail queries are asynchronous, so onBillingInitialized can run before any details
        // arrive, and getNonLiveSkuDetails may still return null at that point.
        querySkuDetails(SkuType.INAPP, inappSkus);
        querySkuDetails(SkuType.SUBS, subscriptionSkus);
        tell(IBillingHandler::onBillingInitialized);
        refreshPurchases();
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing reconnects here; the next isBillingSetupComplete call starts a new connection
        // because both flags are now false.
        connecting = false;
        setupComplete = false;
        setupCode = BillingResponseCode.SERVICE_DISCONNECTED;
        setupMessage = "Billing service disconnected";
    }

    private void querySkuDetails(String type, List<String> skus) {
        // An empty SKU list sends no query, so its LiveData objects keep their initial value.
        if (skus.isEmpty()) {
            return;
        }
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build(), (result, list) -> {
            // On failure the existing LiveData values and map entries are left unchanged.
            if (result.getResponseCode() != BillingResponseCode.OK || list == null) {
                Log.w(TAG, "SKU details not loaded: " + result.getResponseCode() + " " + result.getDebugMessage());
                return;
            }
            for (SkuDetails details : list) {
                skuDetails.put(details.getSku(), details);
                // LiveData.setValue must run on the main thread, which is where the billing client
                // delivers this callback.
                live(titles, details.getSku()).setValue(details.getTitle());
                live(descriptions, details.getSku()).setValue(details.getDescription());
                live(prices, details.getSku()).setValue(details.getPrice());
            }
        });
    }

    /** Replaces the kept purchases by what the client owns, then tells onPurchaseHistoryRestored. */
    private void refreshPurchases() {
        purchaseQueriesLeft = 2;
        for (final String type : new String[] { SkuType.INAPP, SkuType.SUBS }) {
            billingClient.queryPurchasesAsync(type, (result, list) -> {
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    // Only after a successful answer, the SKUs of this type are cleared so that
                    // purchases no longer owned drop out; for example, an OK in-app answer with an
                    // empty list removes every in-app SKU. A failed query leaves the earlier
                    // entries in place.
                    purchases.keySet().removeAll(SkuType.INAPP.equals(type) ? inappSkus : subscriptionSkus);
                    keepPurchases(list);
                }
                // Decremented on failure as well, so the restore event fires once both queries
                // have answered.
                if (--purchaseQueriesLeft == 0) {
                    tell(IBillingHandler::onPurchaseHistoryRestored);
                }
            });
        }
    }

    /**
     * Keeps the purchased ones that verify, acknowledging or auto-consuming them; returns them.
     */
    private List<Purchase> keepPurchases(List<Purchase> list) {
        List<Purchase> kept = new ArrayList<>();
        // A null list yields an empty result, which onPurchasesUpdated reports as "No verified
        // purchase".
        if (list == null) {
            return kept;
        }
        for (Purchase purchase : list) {
            // Pending or unverified purchases are neither stored nor acknowledged.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !isSignatureValid(purchase)) {
                continue;
            }
            kept.add(purchase);
            boolean autoConsume = false;
            // A purchase can cover several SKUs; each maps to the same Purchase, and the purchase
            // is consumed if any one of its SKUs is an auto-consume SKU.
            for (String sku : purchase.getSkus()) {
                purchases.put(sku, purchase);
                autoConsume |= autoConsumeSkus.contains(sku);
            }
            if (autoConsume) {
                // The purchase stays in the map until the consume callback succeeds, so
                // isPurchasedNonLive returns true in the meantime.
                consume(purchase);
            } else if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        result -> Log.i(TAG, "Acknowledge " + purchase.getSkus() + ": " + result.getResponseCode()));
            }
        }
        return kept;
    }

    /** A failing or throwing check counts as not verified. */
    private static boolean isSignatureValid(Purchase purchase) {
        try {
            return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
        } catch (Exception e) {
            Log.w(TAG, "Purchase not verified: " + e);
            return false;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        final int code = result.getResponseCode();
        // flowSku is cleared before handling, so a cancel reports the SKU of this flow, and an
        // update that arrives with no flow in progress reports null.
        final String sku = flowSku;
        flowSku = null;
        if (code == BillingResponseCode.OK) {
            List<Purchase> kept = keepPurchases(list);
            // An OK result in which nothing verifies is reported as a generic ERROR rather than a
            // purchase.
            if (kept.isEmpty()) {
                tell(h -> h.onBillingError(BillingResponseCode.ERROR, new Exception("No verified purchase")));
                return;
            }
            for (Purchase purchase : kept) {
                for (String purchasedSku : purchase.getSkus()) {
                    // One event is sent per SKU of each kept purchase.
                    tell(h -> h.onProductPurchased(purchasedSku, purchase));
                }
            }
            newPurchases.setValue(kept);
        } else if (code == BillingResponseCode.USER_CANCELED) {
            tell(h -> h.onProductPurchaseSkipped(sku));
        } else {
            tell(h -> h.onBillingError(code, new Exception(result.getDebugMessage())));
        }
    }

    public void launchBillingFlow(Activity activity, String sku) {
        SkuDetails details = skuDetails.get(sku);
        // Set before the checkout event so the SKU is known throughout the flow; the checkout
        // event is sent even when the details turn out to be missing, and an error then follows.
        flowSku = sku;
        tell(h -> h.onProductCheckout(sku));
        if (details == null) {
            flowSku = null;
            tell(h -> h.onBillingError(BillingResponseCode.ITEM_UNAVAILABLE, new Exception("No SKU details for " + sku)));
            return;
        }
        // An OK here only means the flow started; its outcome arrives later through
        // onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
        if (result.getResponseCode() != BillingResponseCode.OK) {
            flowSku = null;
            tell(h -> h.onBillingError(result.getResponseCode(), new Exception(result.getDebugMessage())));
        }
    }

    public void consumeInappPurchase(String sku) {
        // Only purchases kept by keepPurchases can be consumed; an unknown SKU is logged and
        // ignored.
        Purchase purchase = purchases.get(sku);
        if (purchase == null) {
            Log.w(TAG, "Nothing to consume for " + sku);
            return;
        }
        consume(purchase);
    }

    private void consume(final Purchase purchase) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (result, token) -> {
            if (result.getResponseCode() == BillingResponseCode.OK) {
                // On success every SKU of the purchase leaves the map; on failure the entries
                // remain.
                purchases.keySet().removeAll(purchase.getSkus());
            } else {
                Log.w(TAG, "Consume failed: " + result.getResponseCode() + " " + result.getDebugMessage());
            }
        });
    }

    private static MutableLiveData<String> live(Map<String, MutableLiveData<String>> map, String sku) {
        MutableLiveData<String> data = map.get(sku);
        if (data == null) {
            // Created and stored on first access, so later calls for the same SKU return the same
            // LiveData object.
            map.put(sku, data = new MutableLiveData<>());
        }
        return data;
    }

    public boolean isPurchasedNonLive(String sku) {
        // Reads the map as it is now, so this stays false until the purchase queries have
        // answered.
        return purchases.containsKey(sku);
    }

    /** Null until the details of the SKU are loaded. */
    public SkuDetails getNonLiveSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public LiveData<String> getSkuTitle(String sku) {
        return live(titles, sku);
    }

    public LiveData<String> getSkuDescription(String sku) {
        return live(descriptions, sku);
    }

    public LiveData<String> getSkuPrice(String sku) {
        return live(prices, sku);
    }

    /** Purchases verified at the end of a purchase flow. */
    public LiveData<List<Purchase>> observeNewPurchases() {
        return newPurchases;
    }

    /** While not set up and no connection is pending, this starts a new connection attempt. */
    public boolean isBillingSetupComplete() {
        if (!setupComplete && !connecting) {
            connect();
        }
        return setupComplete;
    }

    public String getBillingSetupMessage() {
        return setupMessage;
    }

    public int getBillingSetupCode() {
        return setupCode;
    }
}
