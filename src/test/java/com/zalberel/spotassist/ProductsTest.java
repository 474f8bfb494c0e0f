/*
 * Robolectric tests for the products screen and the product screenshot screen, driven through the
 * app's billing provider and the API server that TestServer starts. Each test idles the main
 * looper so posted callbacks and UI updates run, finds views by id or by walking the view tree
 * with all, and then checks rows, dialogs and log lines. waitFor polls a condition while idling,
 * for results that arrive asynchronously, such as the auth token or the downloaded dropzones.
 * setUp clears BillingClient's owned purchases so a purchase from one test does not show as owned
 * in the next.
 */
package com.zalberel.spotassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.zalberel.spotassist.crossdata.ProductsConstants;
import com.zalberel.spotassist.json.Dropzone;

import de.mrapp.android.dialog.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    /**
     * Products table of the activity most recently opened by openProducts, so tests read it only
     * after calling that method.
     */
    private ViewGroup table;

    @Before
    public void setUp() {
        // The screens call the API server; TestServer.start starts it only on the first call in
        // the run and sets the device id on every call.
        TestServer.start();
        BillingClient.clearOwnedPurchasesForTests();
    }

    /**
     * Runs the tasks currently queued on the main looper so posted callbacks and view updates take
     * effect before the assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 50 times, 100 ms apart (about 5 seconds), idling the main looper after each
     * sleep so results posted back from background work get delivered; a condition already true
     * returns at once, and one still false at the end fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first, pre-order collection of v and its descendants that are instances of type,
     * appended to out and returned; v itself is checked first, so callers taking get(0) or get(1)
     * get the first matches in tree order.
     */
    static <T> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if row has no such view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * setup() takes the activity through create, start, resume and visible before its table is
     * looked up.
     */
    private ProductsActivity openProducts() {
        ProductsActivity a = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        table = a.findViewById(R.id.products_table);
        return a;
    }

    // Catalog rows with trimmed titles and prices, no prompt while unpaid, dropzone update from the server.
    @Test
    public void productsScreenListsBillingProductsAndUpdatesDropzones() throws Exception {
        // Idling first lets queued app startup work run before the screen is built.
        idle();
        openProducts();
        // The auth token arrives from the API server asynchronously, so the test keeps idling
        // until the app holds one.
        waitFor(() -> SpotassistApp.getInstance().getAuthToken() != null);
        idle();
        // With nothing paid, the screen opens without any dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Eight rows in all: index 2 is Forecast, index 5 Cutaway Monthly and index 7 the dropzone
        // database update, as asserted below.
        assertEquals(8, table.getChildCount());
        View forecast = table.getChildAt(2);
        // The catalog name carries a parenthesised suffix (BillingRulesTest sees "Forecast
        // (app)"), and the row shows it trimmed to "Forecast".
        assertEquals("Forecast", text(forecast, R.id.productText));
        assertEquals("$3.99", text(forecast, R.id.productPrice));
        // An unpaid product shows its Buy button and hides its status view.
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.productButton).getVisibility());
        assertEquals(View.GONE, forecast.findViewById(R.id.productStatusId).getVisibility());
        assertEquals("Cutaway Monthly", text(table.getChildAt(5), R.id.productText));
        View update = table.getChildAt(7);
        assertEquals("Dropzones database", text(update, R.id.productText));
        // The database starts empty, so the four dropzones counted after the click come from the
        // server.
        assertTrue(Dropzone.listAll(Dropzone.class).isEmpty());
        update.findViewById(R.id.productButton).performClick();
        // Progress is visible right after the click, before any download finishes.
        assertEquals(View.VISIBLE, update.findViewById(R.id.productProgress).getVisibility());
        // Waits until four dropzones are stored and row 7 has been replaced by a new view, which
        // shows the table was rebuilt after the update.
        waitFor(() -> Dropzone.listAll(Dropzone.class).size() == 4 && table.getChildAt(7) != update);
        assertEquals(View.VISIBLE, table.getChildAt(7).findViewById(R.id.productButton).getVisibility());
        assertTrue(SpotassistApp.getInstance().getLastDropzoneUpdate() != null);
    }

    // Buy on the products screen: checkout reported once; the stand-in's flow ends cancelled -> skipped once for that product, no alert, nothing owned.
    @Test
    public void buyEndsInPurchaseSkippedForTheProduct() {
        idle();
        openProducts();
        // Clears earlier log lines so the counts below see only what the Buy click produces.
        ShadowLog.clear();
        table.getChildAt(2).findViewById(R.id.productButton).performClick();
        idle();
        int checkouts = 0, skips = 0;
        // Counts AnalyticsReporter lines by event name and parameter; the checkout must name this
        // screen and the skip must name the forecast product, each exactly once.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsReporter")) {
            checkouts += item.msg.contains("Product Checkout") && item.msg.contains("screen=ProductsActivity") ? 1 : 0;
            skips += item.msg.contains("Skip Buy Product") && item.msg.contains("product=forecast_product") ? 1 : 0;
        }
        assertEquals(1, checkouts);
        assertEquals(1, skips);
        // The ended flow leaves no alert and no purchase of the forecast product.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(SpotassistApp.getInstance().getProductsProvider().isProductPurchased(ProductsConstants.FORECAST_PRODUCT_ID));
    }

    // Billing setup failed: the screen alerts with the setup code; the list comes once billing reconnects.
    @Test
    public void billingUnavailableShowsAlertUntilReconnected() {
        idle();
        // A setup result with response code 3 is reported before the screen opens, so the screen
        // finds billing unavailable when it is created.
        SpotassistApp.getInstance().getProductsProvider().getBillingDataSource()
                .onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(3).setDebugMessage("unavailable").build());
        openProducts();
        // The alert is already showing after setup, without any idling.
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Purchases unavailable", alert.getTitle().toString());
        // The message ends with the response code passed above.
        assertTrue(alert.getMessage().toString().endsWith(" 3"));
        // Once the queued work runs, the table holds the full eight rows in spite of the earlier
        // failure.
        idle();
        assertEquals(8, table.getChildCount());
    }

    // Screenshot for the product; Buy offers product, monthly access and trial; trial registers and thanks.
    @Test
    public void screenshotBuyOffersOptionsAndTrialRegisters() throws Exception {
        idle();
        // The productId extra selects which product the screenshot screen shows.
        ProductScreenshotActivity a = Robolectric.buildActivity(ProductScreenshotActivity.class,
                new Intent().putExtra("productId", ProductsConstants.FORECAST_PRODUCT_ID)).setup().get();
        ImageView image = a.findViewById(R.id.productScreenshotImage);
        // Comparing constant states checks that the image is the forecast screenshot drawable.
        assertEquals(a.getDrawable(R.drawable.product_forecast_screenshot).getConstantState(), image.getDrawable().getConstantState());
        // The first Button found in the window tree is the Buy button.
        all(a.getWindow().getDecorView(), Button.class, new ArrayList<>()).get(0).performClick();
        idle();
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Purchase options", options.getTitle().toString());
        RecyclerView list = all(options.getWindow().getDecorView(), RecyclerView.class, new ArrayList<>()).get(0);
        // Measuring and laying out the list by hand creates view holders for its items, which
        // findViewHolderForAdapterPosition needs.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        // Expected order: product with price, monthly access with price, then the trial entry.
        String[] titles = { "Forecast : $3.99", "One Month Access : $0.99", "Register for a free trial" };
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], all(item, TextView.class, new ArrayList<>()).get(0).getText().toString());
        }
        // The third entry opens the registration dialog.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        MaterialDialog register = (MaterialDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = all(register.getWindow().getDecorView(), EditText.class, new ArrayList<>());
        // The email field must span more than 90% of the dialog window's width.
        assertTrue(fields.get(1).getWidth() > register.getWindow().getDecorView().getWidth() * 9 / 10);
        fields.get(0).setText("jumper");
        fields.get(1).setText("jumper@example.com");
        // Submitting goes through the API server, so the test waits until another dialog has
        // replaced the registration one.
        register.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != register);
        assertTrue(SpotassistApp.getInstance().getAuthToken().isRegistered());
        MaterialDialog thanks = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you", thanks.getTitle().toString());
        assertEquals("Thank you for registering.", thanks.getMessage().toString());
    }
}
