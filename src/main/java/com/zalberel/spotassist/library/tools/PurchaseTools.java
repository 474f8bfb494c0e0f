package com.zalberel.spotassist.library.tools;

import com.zalberel.spotassist.json.JsonAuthToken;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.crossdata.IProductsProvider;
import com.zalberel.spotassist.library.json.IPurchase;
import com.zalberel.weather.formatters.DatetimeParser;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Trial state from the auth token's trial start, and expiry of the one-month products.
 */
public class PurchaseTools {
    public static DatetimeParser datetimeParser;

    /** The trial lasts this long from the token's trial start. */
    public static final long TRIAL_LENGTH_MS = 14 * 24 * 60 * 60 * 1000L;

    /** Trial start in ms, or -1 when the token has none. */
    private static long trialStart(JsonAuthToken token) {
        return token == null ? -1 : datetimeParser.datetimeForString(token.getTrial_started_on());
    }

    public static boolean isTrialStarted(JsonAuthToken token) {
        return trialStart(token) >= 0;
    }

    public static boolean isTrialEnded(JsonAuthToken token) {
        long start = trialStart(token);
        return start >= 0 && datetimeParser.datetimeForNow() >= start + TRIAL_LENGTH_MS;
    }

    public static boolean isTrial(JsonAuthToken token) {
        return isTrialStarted(token) && !isTrialEnded(token);
    }

    /** Local date the trial ends, or null without a trial. */
    public static String getTrialExpires(JsonAuthToken token) {
        long start = trialStart(token);
        return start < 0 ? null : format(start + TRIAL_LENGTH_MS);
    }

    public static String getRegisteredTrialMessage(JsonAuthToken token) {
        if (isTrial(token)) {
            return LocalityTools.getLocalString("registered_trial_message") + " " + getTrialExpires(token);
        } else if (isTrialEnded(token)) {
            return LocalityTools.getLocalString("registered_trial_ended_message");
        }
        return LocalityTools.getLocalString("registered_message");
    }

    /**
     * For the one-month products, the local date one month after the stored purchase; otherwise
     * (or with no stored purchase) null.
     */
    public static String getProductExpires(String productId) {
        long expires = productExpires(productId);
        return expires < 0 ? null : format(expires);
    }

    /**
     * Consumes the one-month purchases whose month is over, so billing no longer counts them.
     */
    public static void checkSpotassistProductsExpired() {
        IProductsProvider provider = UIFlowDelegate.getInstance().getProductsProvider();
        for (String productId : new String[] { provider.getMonthAccessProductId(), provider.getOneMonthCutawayProductId() }) {
            IPurchase purchase = provider.getProductPurchase(productId);
            long expires = productExpires(productId);
            if (purchase != null && !purchase.isConsumed() && expires >= 0 && expires <= datetimeParser.datetimeForNow()) {
                provider.consumeProductPurchase(productId);
            }
        }
    }

    private static long productExpires(String productId) {
        IProductsProvider provider = UIFlowDelegate.getInstance().getProductsProvider();
        if (!productId.equals(provider.getMonthAccessProductId()) && !productId.equals(provider.getOneMonthCutawayProductId())) {
            return -1;
        }
        IPurchase purchase = provider.getProductPurchase(productId);
        long purchased = purchase == null ? -1 : datetimeParser.datetimeForString(purchase.getPurchaseDate());
        if (purchased < 0) {
            return -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(purchased);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis();
    }

    private static String format(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }
}
