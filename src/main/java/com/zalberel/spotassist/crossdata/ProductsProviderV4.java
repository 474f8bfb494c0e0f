/*
 * Connects the base product logic to Play Billing through a BillingDataSource. The constructor
 * obtains it once with the in-app and subscription SKU lists and this object as its handler.
 * Purchase checks, prices and titles come from the data source's non-live lookups, and
 * buyProductId launches the store flow only after checkBillingAvailable passes. The dialog context
 * is supplied separately through setContext and is null until then.
 */
package com.zalberel.spotassist.crossdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.SkuDetails;
import com.zalberel.spotassist.SpotassistDialogFactory;
import com.zalberel.spotassist.billing.BillingDataSource;
import com.zalberel.spotassist.billing.IBillingHandler;
import com.zalberel.spotassist.json.JsonTools;
import com.zalberel.spotassist.library.SpotassistAnalyticsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductsProviderV4 extends ProductProviderBase implements IBillingHandler {

  private BillingDataSource    billingDataSource;
  /**
   * getProductMonthlyOfferTitles reads these lists to decide which ids get a dialog row; the
   * one-month cutaway is in-app, and the month-to-month cutaway is the only subscription.
   */
  public static ArrayList<String> availableProductIds = new ArrayList<String>();
  public static ArrayList<String> availableSubscriptionIds = new ArrayList<String>();

  static {
    availableProductIds.add(ProductsConstants.CANOPY_RANGE_PRODUCT_ID);
    availableProductIds.add(ProductsConstants.CANOPY_PATTERN_PRODUCT_ID);
    availableProductIds.add(ProductsConstants.FORECAST_PRODUCT_ID);
    availableProductIds.add(ProductsConstants.ONE_MONTH_ACCESS_PRODUCT_ID);
    availableProductIds.add(ProductsConstants.ONE_MONTH_CUTAWAY_PRODUCT_ID);
    availableSubscriptionIds.add(ProductsConstants.CUTAWAY_SUBSCRIPTION_PRODUCT_ID);
  }

  public static final String[] INAPP_SKUS = {
    ProductsConstants.CANOPY_RANGE_PRODUCT_ID,
    ProductsConstants.CANOPY_PATTERN_PRODUCT_ID,
    ProductsConstants.FORECAST_PRODUCT_ID,
    ProductsConstants.ONE_MONTH_ACCESS_PRODUCT_ID,
    ProductsConstants.ONE_MONTH_CUTAWAY_PRODUCT_ID
  };

  public static final String[] SUBSCRIPTION_SKUS = {
    ProductsConstants.CUTAWAY_SUBSCRIPTION_PRODUCT_ID
  };

  /**
   * Empty, so no SKU is passed to the data source as auto-consume.
   */
  static final String[] AUTO_CONSUME_SKUS = {};

  public ProductsProviderV4(Context context, JsonTools jsonTools) {
    super(jsonTools);
    billingDataSource = BillingDataSource.getInstance(context, INAPP_SKUS, SUBSCRIPTION_SKUS, AUTO_CONSUME_SKUS, this);
  }
  
  private Context ctx;
  
  /**
   * Must be called before any dialog is shown, because getBillingContext returns this field. The
   * log line dereferences context, so a null context throws whenever a log reporter is present.
   */
  public void setContext(Context context) {
    this.ctx = context;
    
    // log context changes for debugging
    if (SpotassistAnalyticsHelper.getInstance().getLogReporter() != null) {
      SpotassistAnalyticsHelper.getInstance().getLogReporter()
          .logMessage(this.getClass().getName() + ": setContext - " + context.getClass().getName());
    }
  }

  public BillingDataSource getBillingDataSource() {
    return this.billingDataSource;
  }

  @Override
  public Context getBillingContext() {
    return ctx;
  }

  /**
   * Reports every activity result as handled, without looking at it.
   */
  public boolean handleActivityResult(int requestCode, int responseCode, Intent data) {
    return true;
  }

  @Override
  public boolean isProductPurchased(String productId) {
    // check item in Billing service
    return getBillingDataSource().isPurchasedNonLive(productId);
  }

  /**
   * Returns true whatever consumeInappPurchase does, so consumeProductPurchase marks the local
   * record consumed at once.
   */
  @Override
  public boolean consumePurchase(String productId) {
    SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage("consumePurchase productId=" + productId);
    billingDataSource.consumeInappPurchase(productId);
    return true;
  }

  @Override
  public String getProductPriceString(String productId) {
    return getBillingDataSource().getNonLiveSkuDetails(productId).getPrice();
  }

  @Override
  public String getProductName(String productId) {
    return billingDataSource.getNonLiveSkuDetails(productId).getTitle();
  }

  /**
   * Passes null ids to checkBillingAvailable, so only setup completion is checked and not the
   * offer titles. The screen is stored for checkout analytics before the flow starts.
   */
  public void buyProductId(Object activity, String productId, String fromScreen) {
    SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage("buyProductId productId=" + productId);

    if (!checkBillingAvailable(null, null, true)) {
      return;
    }
    SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage("buyProductId productId=" + productId + " fromScreen=" + fromScreen);
    this.currentTransactedScreen = fromScreen;
    billingDataSource.launchBillingFlow((Activity) activity, productId); 
  }

  /**
   * Ready means billing setup is complete and, when both ids are given, the offer titles can be
   * built. If a SKU detail is missing, the title lookup throws; both details are logged and the
   * result is false. With showError set, a not-ready state is reported and an alert shows the
   * setup code.
   */
  public boolean checkBillingAvailable(String productId, String monthlyProductId, boolean showError) {
    boolean isReady = billingDataSource.isBillingSetupComplete();
    // verify that offer titles can be built from the loaded sku details
    if (isReady && productId != null && monthlyProductId != null) {
      try {
        getProductMonthlyOfferTitles(productId, monthlyProductId);
        return true;
      } catch (Exception e) {
        SkuDetails sd = billingDataSource.getNonLiveSkuDetails(productId);
        SkuDetails sdm = billingDataSource.getNonLiveSkuDetails(monthlyProductId);
        SpotassistAnalyticsHelper.getInstance().getLogReporter()
            .logMessage("SkuDetails for " + productId + "=" + sd + " " + monthlyProductId + "=" + sdm);
        SpotassistAnalyticsHelper.getInstance().getLogReporter().logNonFatalException(e);
        isReady = false;
      }
    }
    
    if (!isReady && showError) {
      SpotassistAnalyticsHelper.getInstance().reportBillingProblem(productId, billingDataSource.getBillingSetupMessage(),
          billingDataSource.getBillingSetupCode());
      SpotassistDialogFactory.showBillingUnavailableAlert(getBillingContext(), billingDataSource.getBillingSetupCode());
    }
    
    return isReady;
  }

  /**
   * Checks each in-app and subscription SKU against the store; the contains check keeps an id from
   * being listed twice.
   */
  public List<String> listOwnedProducts() {
    List<String> productList = new ArrayList<String>();
    for (String s : INAPP_SKUS) {
      if (isProductPurchased(s) && !productList.contains(s))
        productList.add(s);
    }
    for (String s : SUBSCRIPTION_SKUS) {
      if (isProductPurchased(s) && !productList.contains(s))
        productList.add(s);
    }
    return productList;
  }

  /**
   * The data source must hold a purchase for the id; its time in milliseconds is formatted by the
   * static base helper.
   */
  public String getPurchaseTimeString(String productId) {
    long ptime = billingDataSource.getPurchase(productId).getPurchaseTime();
    return getPurchaseTimeString(new Date(ptime));
  }

  public String getOrderId(String productId) {
    return billingDataSource.getPurchase(productId).getOrderId();
  }
}
