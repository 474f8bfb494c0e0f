/*
 * Implements the shared entitlement and purchase-flow logic, and leaves store access to
 * subclasses: purchase checks, consumption, prices, billing readiness and the dialog context.
 * Every feature check goes through isProductAvailable, which combines a gift code on the auth
 * token, a store purchase and the trial state. showProductWithMonthlyOffer builds a chooser from
 * store titles and prices, then sends the user's choice either to buying a product or to
 * registering for a trial. The billing callbacks share currentTransactedProduct and
 * currentTransactedScreen: checkout and buy calls set them, and the purchased, skipped and error
 * callbacks report against them and clear them.
 */
package com.zalberel.spotassist.crossdata;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.zalberel.mobile.ArrayAdapterWithIcon;
import com.zalberel.spotassist.CommunicationDelegate;
import com.zalberel.spotassist.R;
import com.zalberel.spotassist.SpotassistApp;
import com.zalberel.spotassist.SpotassistDialogFactory;
import com.zalberel.spotassist.android.AndroidTools;
import com.zalberel.spotassist.json.JsonAuthToken;
import com.zalberel.spotassist.json.JsonObject;
import com.zalberel.spotassist.json.JsonTools;
import com.zalberel.spotassist.json.Purchase;
import com.zalberel.spotassist.library.SpotassistAnalyticsHelper;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.crossdata.IProductsProvider;
import com.zalberel.spotassist.library.json.IPurchase;
import com.zalberel.spotassist.library.tools.LocalityTools;
import com.zalberel.spotassist.library.tools.PurchaseTools;
import com.zalberel.weather.formatters.DatetimeParser;

import de.mrapp.android.dialog.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class ProductProviderBase implements IProductsProvider {
  public ProductProviderBase(JsonTools jsonTools) {
    this.jsonTools = jsonTools;
  }

  private static final String TAGBASE = "ProductProviderBase";
  /**
   * Product id of the checkout in progress. onProductCheckout sets it and the purchased, skipped
   * and error callbacks clear it, so a billing error is only alerted and reported while a checkout
   * is open.
   */
  private String currentTransactedProduct = null;
  /**
   * Screen the current purchase was started from, set by subclasses when they launch a buy flow
   * and sent with checkout analytics. It is cleared after a purchase or a skip, but kept after a
   * billing error.
   */
  protected String currentTransactedScreen = null; 

  /**
   * Looks up the fixed USD list price in ProductsConstants, e.g. "forecast_product" gives 3.99,
   * and any id missing from the map gives 0.
   */
  public double getProductPriceUSD(String productId) {
    if (ProductsConstants.productPricesMap.containsKey(productId))
      return ProductsConstants.productPricesMap.get(productId);
    else
      return 0;
  }

  public boolean isGifted() {
    return isGiftActivated();
  }

  public boolean isCanopyRangeAvailable() {
    return isProductAvailable(ProductsConstants.CANOPY_RANGE_PRODUCT_ID);
  }

  public boolean isCanopyPatternAvailable() {
    return isProductAvailable(ProductsConstants.CANOPY_PATTERN_PRODUCT_ID);
  }

  /**
   * @return true, when the Forecast product is available (gift, trial, one month access or Forecast purchase)
   */
  public boolean isForecastAvailable() {
    return isProductAvailable(ProductsConstants.FORECAST_PRODUCT_ID);
  }

  /**
   * Cutaway is granted by either cutaway product; unlike the other features, the general one-month
   * access product does not grant it (see isProductAvailable).
   */
  public boolean isCutawayAvailable() {
    return isProductAvailable(ProductsConstants.ONE_MONTH_CUTAWAY_PRODUCT_ID)
        || isProductAvailable(ProductsConstants.CUTAWAY_SUBSCRIPTION_PRODUCT_ID);
  }

  public boolean isAnyProductPaid() {
    return isCanopyPatternAvailable() || isCanopyRangeAvailable() || isForecastAvailable() || isCutawayAvailable();
  }

  /**
   * A gift counts as active only when the current auth token has a non-empty gift code; a missing
   * token or a null or empty code gives false.
   */
  public static boolean isGiftActivated() {
    JsonAuthToken token = SpotassistApp.getInstance().getAuthToken();
    return token != null && token.getGiftcode() != null && token.getGiftcode().length() > 0;
  }

  public String getCanopyRangeProductId() {
    return ProductsConstants.CANOPY_RANGE_PRODUCT_ID;
  }

  public String getCanopyPatternProductId() {
    return ProductsConstants.CANOPY_PATTERN_PRODUCT_ID;
  }

  public String getForecastProductId() {
    return ProductsConstants.FORECAST_PRODUCT_ID;
  }

  public String getMonthAccessProductId() {
    return ProductsConstants.ONE_MONTH_ACCESS_PRODUCT_ID;
  }

  public String getOneMonthCutawayProductId() {
    return ProductsConstants.ONE_MONTH_CUTAWAY_PRODUCT_ID;
  }

  public String getCutawaySubscriptionProductId() {
    return ProductsConstants.CUTAWAY_SUBSCRIPTION_PRODUCT_ID;
  }

  public boolean isTrial() {
    return PurchaseTools.isTrial(SpotassistApp.getInstance().getAuthToken());
  }

  public boolean isTrialStarted() {
    return PurchaseTools.isTrialStarted(SpotassistApp.getInstance().getAuthToken());
  }

  public boolean isTrialEnded() {
    return PurchaseTools.isTrialEnded(SpotassistApp.getInstance().getAuthToken());
  }

  public String getTrialExpires() {
    return PurchaseTools.getTrialExpires(SpotassistApp.getInstance().getAuthToken());
  }

  /**
   * Returns the last locally saved record for the product id, or null when none has been stored.
   */
  public IPurchase getProductPurchase(String productId) {
    List<Purchase> prs = Purchase.find(Purchase.class, "product_Id=?", productId);
    if (prs.isEmpty())
      return null;

    return prs.get(prs.size() - 1);
  }

  /**
   * Upserts on the pair of product id and order id: with no match a new record is saved; otherwise
   * the last match gets the new purchase time and is saved again, so repeated callbacks for one
   * order add no duplicates.
   */
  public IPurchase getOrCreateProductPurchase(String productId, String purchaseTime, String orderId) {
    List<Purchase> prs = Purchase.find(Purchase.class, "product_Id=? and order_id=?", productId, orderId);
    if (prs.isEmpty()) {
      Purchase pr = new Purchase(productId, purchaseTime, orderId);
      pr.save();
      return pr;
    }

    Purchase pr = prs.get(prs.size() - 1);
    pr.setPurchaseDate(purchaseTime);
    pr.setOrderId(orderId);
    pr.save();
    return pr;
  }

  /**
   * Format purchase time
   * 
   * @param purchaseTime
   *          - purchase date
   * @return - purchase time, formatted
   */
  public static String getPurchaseTimeString(Date purchaseTime) {
    // Starts from the current time, so a string is still returned if formatting the given date
    // throws NumberFormatException.
    String purchaseTimeStr = DatetimeParser.getInstance().stringForDatetime(DatetimeParser.getInstance().datetimeForNow());

    try {
      purchaseTimeStr = DatetimeParser.getInstance().stringForDatetime(purchaseTime.getTime());
    } catch (NumberFormatException nfe) {
      // keep default value
    }
    
    return purchaseTimeStr;
  }  

  /**
   * A product is available with a gift code, during the trial, or when owned. Non-cutaway features
   * are also unlocked by owning one_month_access, e.g. FORECAST_PRODUCT_ID with only
   * one_month_access bought takes the else branch and its second check makes isPurchased true.
   */
  protected boolean isProductAvailable(String productId) {
    boolean isPurchased = false;

    if (ProductsConstants.CUTAWAY_SUBSCRIPTION_PRODUCT_ID.equals(productId)
        || ProductsConstants.ONE_MONTH_CUTAWAY_PRODUCT_ID.equals(productId)) {
      isPurchased = isProductPurchased(productId) || isProductPurchased(productId);
    } else {
      isPurchased = isProductPurchased(productId) || isProductPurchased(ProductsConstants.ONE_MONTH_ACCESS_PRODUCT_ID);
    }

    return isGifted() || isPurchased || isTrial();
  }

  /**
   * Shows a list dialog with the full product, its monthly alternative and, while no trial has
   * started or ended, trial registration. Nothing is shown when checkBillingAvailable fails, since
   * that call shows its own error. The three icons are listed in the same order as the rows from
   * getProductMonthlyOfferTitles.
   */
  @SuppressWarnings("unchecked")
  public void showProductWithMonthlyOffer(final Object activity, final String productId, final String monthlyProductId,
      final String fromScreen) {
    SpotassistAnalyticsHelper.getInstance().getLogReporter()
        .logMessage("showProductWithMonthlyOffer:productId=" + productId + " monthlyProductId=" + monthlyProductId);
    SpotassistAnalyticsHelper.getInstance().reportProductBuyOptions(productId, fromScreen);

    // check billing
    if (!checkBillingAvailable(productId, monthlyProductId, true)) {
      return;
    }

    MaterialDialog.Builder adb = new MaterialDialog.Builder((Activity) activity, R.style.MaterialDialog_Light);
    adb.setTitle(LocalityTools.getLocalString("purchase_options_title"));
    final List<String> productMonthlyOfferTitles = getProductMonthlyOfferTitles(productId, monthlyProductId);

    Integer iconId[] = { R.drawable.products, R.drawable.monthly, R.drawable.trial };
    Integer[] iconArray = new Integer[iconId.length];
    Arrays.asList(iconId).toArray(iconArray);

    ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon((Context) activity, productMonthlyOfferTitles, Arrays.asList(iconArray));

    adb.setAdapter(adapter, null, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int position) {
        // Positions follow the row order: 0 is the product, 1 the monthly offer, 2 the trial. When
        // there is only one row, any tap opens trial registration.
        if (productMonthlyOfferTitles.size() > 1) {
          if (position == 0) {
            UIFlowDelegate.getInstance().onBuyProduct(activity, productId, fromScreen);
          }
          if (position == 1) {
            UIFlowDelegate.getInstance().onBuyProduct(activity, monthlyProductId, fromScreen);
          }
          if (position == 2) {
            // Stores the screen on the shared listener so that its onJsonReceived can report where
            // the trial started.
            trialRegisterJsonListener.setRegisterSource(fromScreen);
            SpotassistDialogFactory.showRegisterDialog(getBillingContext(), trialRegisterJsonListener, null, null);
          }
        } else {
          trialRegisterJsonListener.setRegisterSource(fromScreen);
          SpotassistDialogFactory.showRegisterDialog(getBillingContext(), trialRegisterJsonListener, null, null);
        }
      }
    });

    // Dismissing the dialog without a choice is reported as a cancelled buy for this product and
    // screen.
    adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        SpotassistAnalyticsHelper.getInstance().reportCancelProductBuyOptions(productId, fromScreen);
      }
    });

    adb.show();
  }

  /**
   * Listener handed to the registration dialog. The super call handles the results first, then the
   * auth token and trial state are read. Unless the trial has already ended, it flags a
   * paid-status change and reports a trial start. In every case it shows the trial message in a
   * thank-you dialog.
   */
  private CommunicationDelegate.RegisterJsonListener trialRegisterJsonListener = new CommunicationDelegate.RegisterJsonListener(null,
      "Products") {

    public void onJsonReceived(List<JsonObject> results) {
      super.onJsonReceived(results);

      JsonAuthToken authToken = SpotassistApp.getInstance().getAuthToken();
      if (!isTrialEnded()) {
        UIFlowDelegate.getInstance().setPaidStatusChanged(true);
        SpotassistAnalyticsHelper.getInstance().reportTrialStarted(getRegisterSource());
      }
      String trialMessage = PurchaseTools.getRegisteredTrialMessage(authToken);
      MaterialDialog.Builder adb = new MaterialDialog.Builder(getBillingContext(), R.style.MaterialDialog_Light);
      adb.setTitle(LocalityTools.getLocalString("register_option_thank_you_title"));
      adb.setMessage(trialMessage).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int whichButton) {
        }
      });

      adb.create().show();
    }
  };

  protected JsonTools jsonTools;

  /**
   * Context used for dialogs and online checks; the V4 provider returns null here until setContext
   * has been called.
   */
  public abstract Context getBillingContext();

  public void onSkuDetailsLoaded() {
  }

  /**
   * Remembers the product so that a later skip or billing error can be reported against it.
   */
  public void onProductCheckout(String productId) {
    SpotassistAnalyticsHelper.getInstance().reportProductCheckout(productId, currentTransactedScreen);
    currentTransactedProduct = productId;
  }

  /**
   * A null id falls back to the product recorded at checkout; both tracked fields are cleared
   * afterwards.
   */
  public void onProductPurchaseSkipped(String productId) {
    if (productId == null) {
      productId = currentTransactedProduct;
    }
    SpotassistAnalyticsHelper.getInstance().reportSkipBuyProduct(productId);
    currentTransactedProduct = null;
    currentTransactedScreen = null;
  }

  /**
   * Stores the purchase locally by its order id and rechecks product expiry before reporting the
   * payment and clearing the transaction state.
   */
  public void onProductPurchased(String productId, com.android.billingclient.api.Purchase purchase) {
    getOrCreateProductPurchase(productId, getPurchaseTimeString(new Date(purchase.getPurchaseTime())), purchase.getOrderId());
    PurchaseTools.checkSpotassistProductsExpired();

    SpotassistAnalyticsHelper.getInstance().reportPayProduct(productId);
    currentTransactedProduct = null;
    currentTransactedScreen = null;
  }

  /**
   * For the report, takes the first non-null of the localized message, the plain message and the
   * cause's message. The alert and reports are only raised while a checkout is tracked, so errors
   * outside a purchase flow show nothing; the product is cleared afterwards, but the screen is
   * not.
   */
  public void onBillingError(int errorCode, Throwable error) {
    String errorMessage = null;
    if (error != null) {
      if (error.getLocalizedMessage() != null) {
        errorMessage = error.getLocalizedMessage();
      } else if (error.getMessage() != null) {
        errorMessage = error.getMessage();
      } else if (error.getCause() != null) {
        errorMessage = error.getCause().getMessage();
      }
    }
    
    if (currentTransactedProduct != null) {
      SpotassistAnalyticsHelper.getInstance().getLogReporter()
          .logMessage("onBillingError errorCode=" + errorCode);
      SpotassistAnalyticsHelper.getInstance().getLogReporter().logNonFatalException(error);
      SpotassistDialogFactory.showBillingUnavailableAlert(getBillingContext(), errorCode);
      SpotassistAnalyticsHelper.getInstance().reportFailPayProduct(currentTransactedProduct, errorMessage, errorCode);
    }
    currentTransactedProduct = null;
  }

  public void onPurchaseHistoryRestored() {
    setupSpotassistBilling();
  }

  public void onBillingInitialized() {
    setupSpotassistBilling();
  }

  /**
   * Consumes each owned test product listed in TEST_PRODUCTS_TO_CONSUME and resets the
   * register-shown flag, then rechecks expiry. An expiry failure is logged and not rethrown, so
   * initialization and restore callbacks still return normally.
   */
  private void setupSpotassistBilling() {
    // automatic consume test purchases
    for (String ownedProductId : listOwnedProducts())
      for (String testProductId : ProductsConstants.TEST_PRODUCTS_TO_CONSUME) {
        if (testProductId.equals(ownedProductId)) {
          consumePurchase(ownedProductId);
          SpotassistDialogFactory.setRegisterShown(getBillingContext(), false);
        }
      }

    try {
      PurchaseTools.checkSpotassistProductsExpired();
    } catch (Exception e) {
      Log.e(TAGBASE, e.getLocalizedMessage(), e);
    }
  }

  /**
   * Does nothing while offline. Otherwise it asks the store to consume the last stored purchase
   * for the id and saves the returned flag as its consumed state; a stored record for the id is
   * required.
   */
  public void consumeProductPurchase(String productId) {
    if (!AndroidTools.isOnline(getBillingContext()))
      return;

    Purchase purchase = (Purchase) getProductPurchase(productId);
    boolean consumed = consumePurchase(purchase.getProductId());
    purchase.setConsumed(consumed);
    purchase.save();
  }

  public abstract boolean consumePurchase(String productId);

  public abstract boolean checkBillingAvailable(String productId, String monthlyProductId, boolean showError);

  public abstract String getProductPriceString(String sku);

  public abstract boolean isProductPurchased(String sku);

  /**
   * Builds rows in a fixed order: product, monthly offer, then the trial row while the trial has
   * neither started nor ended. Each store title loses its parenthesised part and gets the price
   * appended, e.g. "Forecast (App)" at "$3.99" becomes "Forecast : $3.99". Ids outside the
   * provider's product lists get no row. Store lookups throw when SKU details are missing, and
   * checkBillingAvailable relies on that.
   */
  protected List<String> getProductMonthlyOfferTitles(String productId, String monthlyProductId) {
    List<String> pids = new ArrayList<String>();
    pids.addAll(ProductsProviderV4.availableProductIds);
    pids.addAll(ProductsProviderV4.availableSubscriptionIds);

    // find price monthly offer
    String productOfferTitle = "";
    String productMontlyOfferTitle = "";

    for (String spid : pids) {
      if (monthlyProductId.equals(spid)) {
        String title = getProductName(spid);
        // drop the parenthesised suffix of the title
        if (title.indexOf("(") > 0 && title.indexOf(")") > 0) {
          title = title.substring(0, title.indexOf("(")).trim();
        }
        productMontlyOfferTitle = title + " : " + getProductPriceString(spid);
      }
      if (productId.equals(spid)) {
        String title = getProductName(spid);
        if (title.indexOf("(") > 0 && title.indexOf(")") > 0) {
          title = title.substring(0, title.indexOf("(")).trim();
        }
        productOfferTitle = title + " : " + getProductPriceString(spid);
      }
    }

    List<String> titles = new ArrayList<String>();
    // first, product title
    if (!TextUtils.isEmpty(productOfferTitle)) {
      titles.add(productOfferTitle);
    }

    // then, monthly product title
    if (!TextUtils.isEmpty(productMontlyOfferTitle)) {
      titles.add(productMontlyOfferTitle);
    }

    // last, trial option
    if (!isTrialStarted() && !isTrialEnded()) {
      titles.add(LocalityTools.getLocalString("register_option_trial_title"));
    }
    return titles;
  }
}
