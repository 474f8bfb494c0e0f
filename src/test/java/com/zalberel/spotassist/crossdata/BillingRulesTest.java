/*
 * Tests the product rules of ProductProviderBase and PurchaseTools in two ways: through the app's
 * ProductsProviderV4 over BillingClient, and through fake, an anonymous subclass whose ownership
 * comes from the owned set and whose names and prices are fixed. setUp and tearDown clear
 * BillingClient's owned purchases so none leak between tests. Times come from
 * PurchaseTools.datetimeParser; now is taken once in setUp, and trial starts and purchase dates
 * are set days before it. token builds an auth token with an optional trial start.
 */
package com.zalberel.spotassist.crossdata;

import static com.zalberel.spotassist.crossdata.ProductsConstants.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalberel.spotassist.SpotassistApp;
import com.zalberel.spotassist.json.JsonAuthToken;
import com.zalberel.spotassist.library.tools.PurchaseTools;
import com.zalberel.weather.formatters.DatetimeParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    private static final String TRIAL = "Register for a free trial";
    /**
     * Declared long so multiples such as 40 * DAY (3,456,000,000, above the int range) stay exact.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private ProductsProviderV4 provider;
    /**
     * Product ids that fake reports as owned; tests add and clear ids to switch what is paid.
     */
    private final Set<String> owned = new HashSet<>();
    private ProductProviderBase fake;
    private DatetimeParser parser;
    private long now;

    @Before
    public void setUp() {
        BillingClient.clearOwnedPurchasesForTests();
        provider = SpotassistApp.getInstance().getProductsProvider();
        parser = PurchaseTools.datetimeParser;
        now = parser.datetimeForNow();
        // Overrides the ownership, naming and pricing methods so ProductProviderBase's
        // availability and offer-title logic runs against owned; every price is $1.
        fake = new ProductProviderBase(null) {
            public Context getBillingContext() { return null; }
            public boolean consumePurchase(String id) { return true; }
            public boolean checkBillingAvailable(String id, String monthlyId, boolean showError) { return true; }
            public String getProductPriceString(String id) { return "$1"; }
            public boolean isProductPurchased(String id) { return owned.contains(id); }
            public List<String> listOwnedProducts() { return new ArrayList<>(owned); }
            public void buyProductId(Object activity, String id, String fromScreen) { }
            // Names test the trimming: forecast has a trailing parenthesised suffix, range has "("
            // with no ")", and any other id starts with "(".
            public String getProductName(String id) {
                return id.equals(FORECAST_PRODUCT_ID) ? "Forecast (app)" : id.equals(CANOPY_RANGE_PRODUCT_ID) ? "Range (x" : "(Beta) Month";
            }
        };
    }

    @After
    public void tearDown() {
        BillingClient.clearOwnedPurchasesForTests();
    }

    /**
     * A negative trialStart gives a token with no trial start; otherwise the start is formatted by
     * the same parser the app reads it with.
     */
    private JsonAuthToken token(long trialStart) {
        return new JsonAuthToken("t", 1, null, true, "u", null, trialStart < 0 ? null : parser.stringForDatetime(trialStart));
    }

    /**
     * Medium date in the default locale, the form expiry dates are compared in.
     */
    private static String date(long ms) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(ms));
    }

    // Not ready until the stand-in connects; then catalog names/prices (in-app and subs), offer titles, nothing owned.
    @Test
    public void providerLoadsStandInCatalogAndOwnsNothing() {
        // Before the looper runs billing is not connected, so availability is false and, with
        // showError false, no dialog appears.
        assertFalse(provider.checkBillingAvailable(FORECAST_PRODUCT_ID, ONE_MONTH_ACCESS_PRODUCT_ID, false));
        assertNull(ShadowDialog.getLatestDialog());
        // Idling delivers the billing connection and catalog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(provider.checkBillingAvailable(FORECAST_PRODUCT_ID, ONE_MONTH_ACCESS_PRODUCT_ID, false));
        assertEquals("Forecast (app)", provider.getProductName(FORECAST_PRODUCT_ID));
        assertEquals("$0.99", provider.getProductPriceString(CUTAWAY_SUBSCRIPTION_PRODUCT_ID));
        // Product and monthly access with prices, then the trial entry, since no trial has run.
        assertEquals(asList("Forecast : $3.99", "One Month Access : $0.99", TRIAL),
                provider.getProductMonthlyOfferTitles(FORECAST_PRODUCT_ID, ONE_MONTH_ACCESS_PRODUCT_ID));
        assertTrue(provider.listOwnedProducts().isEmpty());
        assertFalse(provider.isAnyProductPaid());
    }

    // A purchase the stand-in owns is refused by Security (placeholder key), so it unlocks nothing.
    @Test
    public void ownedPurchaseWithoutValidSignatureDoesNotCount() throws Exception {
        String json = "{\"productId\":\"one_month_access\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok-1\",\"purchaseTime\":1}";
        // The purchase's signature does not pass the app's check, so after idling it counts as
        // neither owned nor paid.
        BillingClient.addOwnedPurchaseForTests(new Purchase(json, "c2lnbmF0dXJl"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(provider.isProductPurchased(ONE_MONTH_ACCESS_PRODUCT_ID));
        assertFalse(provider.isForecastAvailable());
        assertTrue(provider.listOwnedProducts().isEmpty());
    }

    // isProductAvailable: one-month access opens every non-cutaway product; cutaway opens only by its own purchases.
    @Test
    public void availabilityCutawayAndOneMonthRules() {
        // Nothing owned yet, so nothing counts as paid.
        assertFalse(fake.isAnyProductPaid());
        owned.add(ONE_MONTH_ACCESS_PRODUCT_ID);
        // One-month access opens forecast, canopy range and canopy pattern, but not cutaway.
        assertTrue(fake.isForecastAvailable() && fake.isCanopyRangeAvailable() && fake.isCanopyPatternAvailable());
        assertFalse(fake.isCutawayAvailable());
        owned.clear();
        owned.add(ONE_MONTH_CUTAWAY_PRODUCT_ID);
        // Either cutaway product opens cutaway and nothing else that is checked.
        assertTrue(fake.isCutawayAvailable());
        assertFalse(fake.isForecastAvailable());
        owned.clear();
        owned.add(CUTAWAY_SUBSCRIPTION_PRODUCT_ID);
        assertTrue(fake.isCutawayAvailable());
        assertFalse(fake.isCanopyPatternAvailable());
        owned.clear();
        owned.add(CANOPY_RANGE_PRODUCT_ID);
        // A single product opens only itself.
        assertTrue(fake.isCanopyRangeAvailable());
        assertFalse(fake.isCanopyPatternAvailable() || fake.isForecastAvailable() || fake.isCutawayAvailable());
    }

    // Offer titles: "(suffix)" trimmed only when "(" is not first and ")" exists; unsold ids skipped; no trial option once a trial ran.
    @Test
    public void offerTitlesTrimmingAndTrialOption() {
        // "Forecast (app)" is trimmed to "Forecast"; "(Beta) Month" stays whole because "(" is
        // first; the trial entry comes last.
        assertEquals(asList("Forecast : $1", "(Beta) Month : $1", TRIAL),
                fake.getProductMonthlyOfferTitles(FORECAST_PRODUCT_ID, ONE_MONTH_ACCESS_PRODUCT_ID));
        // "Range (x" has no ")" so it stays whole, and the unsold monthly id adds no entry.
        assertEquals(asList("Range (x : $1", TRIAL), fake.getProductMonthlyOfferTitles(CANOPY_RANGE_PRODUCT_ID, "not_sold"));
        // A trial started 20 days ago has run, so the trial entry is gone, and the ended trial
        // opens no product.
        SpotassistApp.getInstance().setAuthToken(token(now - 20 * DAY));
        assertEquals(asList("Forecast : $1", "(Beta) Month : $1"),
                fake.getProductMonthlyOfferTitles(FORECAST_PRODUCT_ID, ONE_MONTH_ACCESS_PRODUCT_ID));
        assertFalse(fake.isForecastAvailable());
    }

    // PurchaseTools: 14-day trial from the token's trial start, and the matching thank-you messages.
    @Test
    public void trialRunsFourteenDaysFromTokenTrialStart() {
        // 15 days back is past the 14-day window and 13 days back is inside it; a token with no
        // start is neither started, running nor ended.
        JsonAuthToken none = token(-1), ended = token(now - 15 * DAY), running = token(now - 13 * DAY);
        assertFalse(PurchaseTools.isTrialStarted(none) || PurchaseTools.isTrial(none) || PurchaseTools.isTrialEnded(none));
        assertNull(PurchaseTools.getTrialExpires(none));
        assertTrue(PurchaseTools.isTrialStarted(ended) && PurchaseTools.isTrialEnded(ended));
        assertFalse(PurchaseTools.isTrial(ended));
        assertTrue(PurchaseTools.isTrial(running));
        // Expiry is the trial start plus 14 days, as a medium date.
        assertEquals(date(parser.datetimeForString(running.getTrial_started_on()) + 14 * DAY), PurchaseTools.getTrialExpires(running));
        assertEquals("Thank you for registering. Your trial period has ended.", PurchaseTools.getRegisteredTrialMessage(ended));
        assertEquals("Thank you for registering.", PurchaseTools.getRegisteredTrialMessage(none));
    }

    // One-month products expire a calendar month after the stored purchase and are then consumed; a repeat order updates its row.
    @Test
    public void oneMonthPurchasesExpireAndAreConsumed() {
        // Runs queued main-looper work before any purchase is stored.
        shadowOf(Looper.getMainLooper()).idle();
        String old = parser.stringForDatetime(now - 40 * DAY), recent = parser.stringForDatetime(now - 5 * DAY);
        provider.getOrCreateProductPurchase(ONE_MONTH_ACCESS_PRODUCT_ID, recent, "o1");
        // The same order id o1 with an older date updates the existing row instead of adding one,
        // so the o1 purchase now dates from 40 days ago.
        provider.getOrCreateProductPurchase(ONE_MONTH_ACCESS_PRODUCT_ID, old, "o1");
        provider.getOrCreateProductPurchase(ONE_MONTH_CUTAWAY_PRODUCT_ID, recent, "o2");
        provider.getOrCreateProductPurchase(FORECAST_PRODUCT_ID, old, "o3");
        assertEquals(1, com.zalberel.spotassist.json.Purchase.find(com.zalberel.spotassist.json.Purchase.class, "order_id=?", "o1").size());
        // Expected expiry is the old date plus one calendar month: 40 days ago plus a month is
        // roughly 9 to 12 days ago, so it has already passed.
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(parser.datetimeForString(old));
        month.add(Calendar.MONTH, 1);
        assertEquals(date(month.getTimeInMillis()), PurchaseTools.getProductExpires(ONE_MONTH_ACCESS_PRODUCT_ID));
        // A product that is not one-month has no expiry.
        assertNull(PurchaseTools.getProductExpires(FORECAST_PRODUCT_ID));
        // Expired one-month purchases are consumed: access, 40 days old, is consumed, while
        // cutaway, 5 days old, is not.
        PurchaseTools.checkSpotassistProductsExpired();
        assertTrue(provider.getProductPurchase(ONE_MONTH_ACCESS_PRODUCT_ID).isConsumed());
        assertFalse(provider.getProductPurchase(ONE_MONTH_CUTAWAY_PRODUCT_ID).isConsumed());
    }
}
