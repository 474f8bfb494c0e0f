/*
 * Lists every in-app and subscription product with its current state and, after a divider, adds a
 * row that reloads the dropzone database. onResume points the shared JSON tools and products
 * provider at this activity and starts reading the auth token; when billing is available it builds
 * the list and watches for new purchases. The token listener, billing initialisation, new
 * purchases and a finished dropzone reload each rebuild the whole list through refreshProducts. As
 * the billing handler it tracks the transaction in progress: a buy click sets the screen and
 * onProductCheckout sets the product, and both feed analytics until a purchase, skip or error
 * clears them.
 */
package com.zalberel.spotassist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.zalberel.mobile.AnalyticsReporter;
import com.zalberel.spotassist.billing.IBillingHandler;
import com.zalberel.spotassist.crossdata.ProductProviderBase;
import com.zalberel.spotassist.crossdata.ProductsProviderV4;
import com.zalberel.spotassist.crossdata.WeatherRequester;
import com.zalberel.spotassist.json.HttpError;
import com.zalberel.spotassist.json.JsonAuthToken;
import com.zalberel.spotassist.json.JsonListener;
import com.zalberel.spotassist.json.JsonObject;
import com.zalberel.spotassist.library.SpotassistAnalyticsHelper;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.tools.LocalityTools;
import com.zalberel.spotassist.library.tools.PurchaseTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Activity that shows available in-app products.
 */
public class ProductsActivity extends AppCompatActivity implements IBillingHandler {
    private static final String TAG = "ProductsActivity";

    public static final String UPDATE_DROPZONES_INTENT_KEY = "update_dropzones_intent_key";

    /** Currently transacted product SKU and transaction screen */
    private String currentTransactedProduct = null;
    /**
     * Set by a buy click just before onBuyProduct and read again in onProductCheckout, so checkout
     * analytics name the screen that started the purchase.
     */
    private String currentTransactedScreen = null;

    /**
     * Kept as fields because the dropzone row's click listener refers to them; each rebuild points
     * them at the newly inflated row.
     */
    private Button dropzonesButton;
    private ProgressBar dropzonesProgress;

    /**
     * Handed to the register dialog that onResume shows once any product is paid.
     */
    private CommunicationDelegate.RegisterJsonListener registerJsonListener = new CommunicationDelegate.RegisterJsonListener(null, "Products");
    /**
     * Runs once the auth token has been read: first a sync through the shared JSON tools, then a
     * list rebuild if billing reports available. Failure and cancellation leave the list as
     * onResume drew it.
     */
    private JsonListener tokenReadListener = new JsonListener() {
        @Override
        public void onJsonReceived(List<JsonObject> receivedMessages) {
            SpotassistApp.checkAndSync(null, ((WeatherRequester) UIFlowDelegate.getInstance().getWeatherRequester()).getJsonTools(), 0);
            if (SpotassistApp.getInstance().getProductsProvider().checkBillingAvailable(null, null, false)) {
                refreshProducts();
            }
        }

        @Override
        public void onJsonFailed(HttpError error) {
        }

        @Override
        public void onJsonCancelled() {
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsReporter.getInstance(this).reportScreenOpen("Products");
    }
    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsReporter.getInstance(this).reportScreenClose("Products");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_products);
        setTitle(getString(R.string.app_name) + " - " + LocalityTools.getLocalString("menu_products"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the app's current-activity pointer only if it still refers to this instance, so
        // an activity that registered itself afterwards is not wiped.
        if (SpotassistApp.getInstance().getCurrentActivity() == this) SpotassistApp.getInstance().setCurrentActivity(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!SpotassistApp.getInstance().getProductsProvider().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Point the shared tools and the products provider at this activity
        ((WeatherRequester) UIFlowDelegate.getInstance().getWeatherRequester()).getJsonTools().setContext(this);
        ProductsProviderV4 productsProvider = SpotassistApp.getInstance().getProductsProvider();
        productsProvider.setContext(this);
        // Paired with onDestroy, which clears this pointer again.
        SpotassistApp.getInstance().setCurrentActivity(this);

        // At first, trying to read auth token
        ((WeatherRequester) UIFlowDelegate.getInstance().getWeatherRequester()).getJsonTools().startReadToken(tokenReadListener, null, null, null, false);

        if (productsProvider.checkBillingAvailable(null, null, true)) {
            refreshProducts();
            // The observer is bound to this activity's lifecycle, and its refresh is posted to the
            // main looper so that it runs as a separate message after the current dispatch
            // returns.
            productsProvider.getBillingDataSource().observeNewPurchases().observe(this, eventPurchases -> {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshProducts();
                    }
                });
            });
        }

        // Ask the user to register once any product is paid
        if (SpotassistApp.getInstance().getProductsProvider().isAnyProductPaid()) {
            SpotassistDialogFactory.showOneTimeRegisterActivity(this, registerJsonListener);
        }
    }

    /**
     * Refresh products list
     */
    private void refreshProducts() {
        // Delegates to refreshProductsNew, the method that builds the list.
        refreshProductsNew();
    }

    private void refreshProductsNew() {
        ProductsProviderV4 productsProvider = SpotassistApp.getInstance().getProductsProvider();
        ViewGroup container = (ViewGroup) findViewById(R.id.products_table);
        // Each call starts from an empty container, so repeated refreshes rebuild the rows instead
        // of appending to them.
        container.removeAllViews();

        JsonAuthToken token = SpotassistApp.getInstance().getAuthToken();
        // The dropzone row is inflated first so that its button and spinner can be stored, but it
        // is added last, after the product rows and the divider.
        ViewGroup itemView = (ViewGroup) getLayoutInflater().inflate(R.layout.product_item, container, false);
        dropzonesButton = itemView.findViewById(R.id.productButton);
        dropzonesProgress = itemView.findViewById(R.id.productProgress);

        // In-app SKUs come first and subscriptions after, which sets the display order;
        // subsSkuList is kept to tell the two kinds apart inside the loop.
        List<String> skuList = new ArrayList<>();
        skuList.addAll(Arrays.asList(ProductsProviderV4.INAPP_SKUS));
        List<String> subsSkuList = Arrays.asList(ProductsProviderV4.SUBSCRIPTION_SKUS);
        skuList.addAll(subsSkuList);

        for (String purchaseSku : skuList) {
            // Each SKU gets a fresh row. Its state is chosen in this order: purchased (subscribed
            // or purchased, with expiry if known), then gifted through a non-empty gift code on
            // the auth token, then trial, and only otherwise a buy button with a live price. In
            // every case but the last the button is hidden.
            ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.product_item, container, false);
            TextView productText = (TextView) layout.findViewById(R.id.productText);
            TextView productSnippet = (TextView) layout.findViewById(R.id.productSnippet);
            TextView productStatus = (TextView) layout.findViewById(R.id.productStatusId);
            Button buyButton = (Button) layout.findViewById(R.id.productButton);
            TextView productPrice = (TextView) layout.findViewById(R.id.productPrice);

            // Check if user purchased a product
            if (productsProvider.isProductPurchased(purchaseSku)) {
                if (subsSkuList.contains(purchaseSku)) {
                    // Subscription product
                    productStatus.setText(LocalityTools.getLocalString("product_subscribed"));
                    productStatus.setVisibility(View.VISIBLE);
                    String expires = PurchaseTools.getProductExpires(purchaseSku);
                    // A null expiry hides the price line instead of showing a bare "expires"
                    // label.
                    if (expires != null) {
                        productPrice.setText(LocalityTools.getLocalString("purchase_expires") + " " + expires);
                        productPrice.setVisibility(View.VISIBLE);
                    } else {
                        productPrice.setVisibility(View.GONE);
                    }
                    buyButton.setVisibility(View.GONE);
                } else {
                    // Not subscription product
                    productStatus.setText(LocalityTools.getLocalString("product_purchased"));
                    productStatus.setVisibility(View.VISIBLE);
                    String expires = PurchaseTools.getProductExpires(purchaseSku);
                    if (expires != null) {
                        productPrice.setText(LocalityTools.getLocalString("purchase_expires") + " " + expires);
                        productPrice.setVisibility(View.VISIBLE);
                    } else {
                        productPrice.setVisibility(View.GONE);
                    }
                    buyButton.setVisibility(View.GONE);
                }
            } else {
                // A missing token, a null code or an empty code all fall through to the trial and
                // buy checks.
                if (token != null && token.getGiftcode() != null && token.getGiftcode().length() > 0) {
                    // The user has being gifted an access to all products
                    productStatus.setText(LocalityTools.getLocalString("purchase_gifted"));   // Gifted

                    productStatus.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.GONE);
                    productPrice.setVisibility(View.GONE);
                } else if (UIFlowDelegate.getInstance().getProductsProvider().isTrial()) {
                    // Trial started
                    productStatus.setText("Trial");
                    productStatus.setVisibility(View.VISIBLE);
                    String expires = UIFlowDelegate.getInstance().getProductsProvider().getTrialExpires();
                    if (expires != null) {
                        productPrice.setText("Expires " + expires);
                        productPrice.setVisibility(View.VISIBLE);
                    } else {
                        productPrice.setVisibility(View.GONE);
                    }
                    buyButton.setVisibility(View.GONE);
                } else {
                    // Buy product must be available
                    buyButton.setText(LocalityTools.getLocalString("product_buy_action_text"));
                    // The price arrives asynchronously and fills the price view whenever the
                    // billing data source publishes it, while this activity's lifecycle is active.
                    productsProvider.getBillingDataSource().getSkuPrice(purchaseSku).observe(this, productPrice::setText);
                    buyButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            // Recorded before the purchase starts, so that onProductCheckout can
                            // report it together with the SKU.
                            currentTransactedScreen = "ProductsActivity";
                            UIFlowDelegate.getInstance().onBuyProduct(ProductsActivity.this, purchaseSku, currentTransactedScreen);
						}
					});
                    productStatus.setVisibility(View.GONE);
                    buyButton.setVisibility(View.VISIBLE);
                    productPrice.setVisibility(View.VISIBLE);
                }
            }

            // Store titles are cut at the first "(" when both "(" and ")" occur past index 0: "Pro
            // (App)" becomes "Pro", while "(App) Pro" is kept whole because its "(" is at index 0.
            // A null title is set as it is.
            productsProvider.getBillingDataSource().getSkuTitle(purchaseSku).observe(this, title -> {
                String product_title = title;
                if (product_title != null) {
                    if (product_title.indexOf("(") > 0 && product_title.indexOf(")") > 0) {
                        product_title = product_title.substring(0, product_title.indexOf("(")).trim();
                    }
                }
                productText.setText(product_title);
            });
            // Like the title, the description updates the row whenever it is published.
            productsProvider.getBillingDataSource().getSkuDescription(purchaseSku).observe(this, description -> {
                productSnippet.setText(description);
            });

            container.addView(layout);
        }   // for purchaseSku

        // Add layout divider between the in-app products and the dropzone database update
        container.addView(getLayoutInflater().inflate(R.layout.product_divider, container, false));

        TextView productText = (TextView) itemView.findViewById(R.id.productText);
        TextView productSnippet = (TextView) itemView.findViewById(R.id.productSnippet);
        TextView productStatus = (TextView) itemView.findViewById(R.id.productStatusId);
        TextView productPrice = (TextView) itemView.findViewById(R.id.productPrice);

        // The dropzone row reuses the product layout with status and price hidden; a click swaps
        // the button for the spinner before the reload starts.
        dropzonesButton.setText(LocalityTools.getLocalString("update_message"));
        dropzonesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropzonesProgress.setVisibility(View.VISIBLE);
                dropzonesButton.setVisibility(View.GONE);
                updateDropzones();
            }
        });

        dropzonesButton.setVisibility(View.VISIBLE);
        dropzonesProgress.setVisibility(View.GONE);
        productStatus.setVisibility(View.GONE);
        productPrice.setVisibility(View.GONE);
        productText.setText(LocalityTools.getLocalString("dropzones_database"));
        productSnippet.setText(LocalityTools.getLocalString("update_dropzones_database"));

        container.addView(itemView);
    }

    /**
     * Reload the dropzones database
     */
    private void updateDropzones() {
        ((WeatherRequester) UIFlowDelegate.getInstance().getWeatherRequester()).getJsonTools().startLoadingDropzones(new ProgressListener() {
            @Override
            public void onProgressStart() {
            }

            @Override
            public void onProgressCompletion(List<HttpError> errors) {
                // The error list is not examined. The list is rebuilt when billing is available,
                // and the rebuilt dropzone row shows the button again with the spinner hidden.
                if (SpotassistApp.getInstance().getProductsProvider().checkBillingAvailable(null, null, false)) {
                    refreshProducts();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Respond to the action bar's Up/Home button
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached when checkout starts; from here a non-null currentTransactedProduct marks a
     * transaction in progress, and onBillingError reports a failure only in that state.
     */
    @Override
    public void onProductCheckout(String sku) {
        SpotassistAnalyticsHelper.getInstance().reportProductCheckout(sku, currentTransactedScreen);
        currentTransactedProduct = sku;
    }

    @Override
    public void onBillingInitialized() {
        // Rebuilds the list once billing initialisation reports in, if billing is then available.
        if (SpotassistApp.getInstance().getProductsProvider().checkBillingAvailable(null, null, false)) {
            refreshProducts();
        }
    }

    public void onSkuDetailsLoaded() {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onProductPurchased(String prodId, Purchase purchase) {
        // Records the purchase with its purchase time formatted by the base provider and its order
        // id, re-checks product expiry, syncs through the JSON tools and flags the paid status as
        // changed before analytics are told.
        UIFlowDelegate.getInstance().getProductsProvider().getOrCreateProductPurchase(prodId, ProductProviderBase.getPurchaseTimeString(new Date(purchase.getPurchaseTime())), purchase.getOrderId());
        PurchaseTools.checkSpotassistProductsExpired();
        SpotassistApp.checkAndSync(null, ((WeatherRequester) UIFlowDelegate.getInstance().getWeatherRequester()).getJsonTools(), 0);
        UIFlowDelegate.getInstance().setPaidStatusChanged(true);

        SpotassistAnalyticsHelper.getInstance().reportPayProduct(prodId);

        // Clearing both ends the transaction, so a later billing error is not reported against
        // this product.
        currentTransactedProduct = null;
        currentTransactedScreen = null;
    }

    @Override
    public void onProductPurchaseSkipped(String sku) {
        SpotassistAnalyticsHelper.getInstance().reportSkipBuyProduct(sku);

        currentTransactedProduct = null;
        currentTransactedScreen = null;
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Takes the first non-null of the localized message, the plain message and the cause's
        // message; it stays null when error is null or none of them is set.
        String message = null;
        if (error != null) {
            if (error.getLocalizedMessage() != null) {
                message = error.getLocalizedMessage();
            } else if (error.getMessage() != null) {
                message = error.getMessage();
            } else if (error.getCause() != null) {
                message = error.getCause().getMessage();
            }
        }
        // A failure is logged, shown and reported only while a transaction is in progress; errors
        // outside one are dropped. Only the product is cleared afterwards, and the screen name
        // stays until the next buy click sets it.
        if (currentTransactedProduct != null) {
            SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage("onBillingError errorCode=" + errorCode);
            SpotassistAnalyticsHelper.getInstance().getLogReporter().logNonFatalException(error);
            SpotassistDialogFactory.showBillingUnavailableAlert(this, errorCode);
            SpotassistAnalyticsHelper.getInstance().reportFailPayProduct(currentTransactedProduct, message, errorCode);
        }
        currentTransactedProduct = null;
    }
}
