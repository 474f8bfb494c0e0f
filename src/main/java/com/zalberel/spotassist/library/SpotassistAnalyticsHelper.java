/*
 * Turns app actions such as dropzone edits, product buying steps and trial starts into named
 * analytics events with property maps. It also sets the user id, full name and user type as user
 * properties. Every call fetches the AnalyticsReporter from UIFlowDelegate and does nothing while
 * none is set, so setNativeDelegates must come first. The single instance also stores the log
 * reporter handed in through LogReporterAware.
 */
package com.zalberel.spotassist.library;

import com.zalberel.mobile.AnalyticsReporter;
import com.zalberel.mobile.LogReporter;
import com.zalberel.mobile.LogReporterAware;
import com.zalberel.spotassist.library.crossdata.IProductsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's named analytics events, with their values, to the AnalyticsReporter, and holds
 * the log reporter the crash reporter hands over.
 */
public class SpotassistAnalyticsHelper implements LogReporterAware {
    /**
     * Created lazily under the class lock on the first getInstance call.
     */
    private static SpotassistAnalyticsHelper instance;

    private LogReporter logReporter;
    /**
     * Kept even when no reporter is set yet, so a later setupAnalyticsUserType can still count the
     * user as registered.
     */
    private String username;

    public static synchronized SpotassistAnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new SpotassistAnalyticsHelper();
        }
        return instance;
    }

    @Override
    public void setLogReporter(LogReporter logReporter) {
        this.logReporter = logReporter;
    }

    public LogReporter getLogReporter() {
        return logReporter;
    }

    public void setUserDetails(String username, String fullname) {
        this.username = username;
        AnalyticsReporter reporter = UIFlowDelegate.getInstance().getAnalyticsReporter();
        if (reporter != null) {
            reporter.setUserId(username);
            reporter.setUserProperty("fullname", fullname);
        }
    }

    /**
     * The user type is the strongest of: gifted, paid (a product bought), trial, registered
     * (a trial was started or a user name is known), else anonymous.
     */
    public void setupAnalyticsUserType() {
        AnalyticsReporter reporter = UIFlowDelegate.getInstance().getAnalyticsReporter();
        IProductsProvider provider = UIFlowDelegate.getInstance().getProductsProvider();
        if (reporter == null || provider == null) {
            return;
        }
        // Checks run from strongest down and the first match wins. For example, a gifted user who
        // also bought a product is reported as gifted, and a user with only a name known is
        // reported as registered.
        String type = "anonymous";
        if (provider.isGifted()) {
            type = "gifted";
        } else if (isAnyProductBought(provider)) {
            type = "paid";
        } else if (provider.isTrial()) {
            type = "trial";
        } else if (provider.isTrialStarted() || username != null) {
            type = "registered";
        }
        reporter.setUserProperty("user_type", type);
    }

    private static boolean isAnyProductBought(IProductsProvider p) {
        // Six product ids are checked; the loop stops at the first one purchased.
        for (String id : new String[] { p.getCanopyPatternProductId(), p.getCanopyRangeProductId(), p.getForecastProductId(),
                p.getMonthAccessProductId(), p.getOneMonthCutawayProductId(), p.getCutawaySubscriptionProductId() }) {
            if (p.isProductPurchased(id)) {
                return true;
            }
        }
        return false;
    }

    public void reportDropzoneEdited(String dropzoneName) {
        report("Dropzone Edited", "dropzone", dropzoneName);
    }

    public void reportDropzoneDeleted(String dropzoneName) {
        report("Dropzone Deleted", "dropzone", dropzoneName);
    }

    public void reportProductBuyOptions(String productId, String fromScreen) {
        report("Product Buy Options", "product", productId, "screen", fromScreen);
    }

    public void reportCancelProductBuyOptions(String productId, String fromScreen) {
        report("Cancel Product Buy Options", "product", productId, "screen", fromScreen);
    }

    public void reportTrialStarted(String source) {
        report("Trial Started", "source", source);
    }

    public void reportProductCheckout(String productId, String fromScreen) {
        report("Product Checkout", "product", productId, "screen", fromScreen);
    }

    public void reportSkipBuyProduct(String productId) {
        report("Skip Buy Product", "product", productId);
    }

    public void reportPayProduct(String productId) {
        report("Pay Product", "product", productId);
    }

    public void reportFailPayProduct(String productId, String message, int errorCode) {
        // The int error code is boxed into the property map as an Integer.
        report("Fail Pay Product", "product", productId, "message", message, "code", errorCode);
    }

    public void reportBillingProblem(String productId, String message, int errorCode) {
        report("Billing Problem", "product", productId, "message", message, "code", errorCode);
    }

    /**
     * Sends the event with its name/value pairs.
     */
    private void report(String event, Object... keyValues) {
        AnalyticsReporter reporter = UIFlowDelegate.getInstance().getAnalyticsReporter();
        if (reporter == null) {
            return;
        }
        Map<String, Object> properties = new HashMap<String, Object>();
        // Arguments are read as key, value pairs; with an odd count the last key is dropped, so a,
        // 1, b gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Each key must be a String or the cast throws; values, including null, go in
            // unchanged.
            properties.put((String) keyValues[i], keyValues[i + 1]);
        }
        // An event with no pairs is still sent, with an empty map.
        reporter.reportEvent(event, properties);
    }
}
