/*
 * Shows a still screenshot of one product, picked by the "productId" intent extra, with an Up
 * arrow in the action bar and a buy action. onResume fetches the shared products provider and
 * points it and the JSON tools at this activity. onActivityResult and onBuyClicked then use that
 * field, so both depend on onResume having run first. onStart and onStop send analytics an open
 * and a close event under the same screen name.
 */
package com.zalberel.spotassist;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalberel.mobile.AnalyticsReporter;
import com.zalberel.spotassist.crossdata.ProductsConstants;
import com.zalberel.spotassist.crossdata.ProductsProviderV4;
import com.zalberel.spotassist.crossdata.WeatherRequester;
import com.zalberel.spotassist.library.UIFlowDelegate;

public class ProductScreenshotActivity extends AppCompatActivity {

    // Member variables
    private String productId;

    // Views
    private ImageView productScreenshot;

    private ProductsProviderV4 productsProvider;

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsReporter.getInstance(this).reportScreenOpen("Product Screenshot");
    }
    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsReporter.getInstance(this).reportScreenClose("Product Screenshot");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Point the shared tools and the products provider at this activity
        ((WeatherRequester) UIFlowDelegate.getInstance().getWeatherRequester()).getJsonTools().setContext(this);
        // Reassigned on every resume, so the field refers to the provider the app holds at that
        // moment.
        productsProvider = SpotassistApp.getInstance().getProductsProvider();
        productsProvider.setContext(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_screenshot);

        productScreenshot = (ImageView) findViewById(R.id.productScreenshotImage);
        productId = getIntent().getStringExtra("productId");
        // Calling equals on the constant keeps a missing extra (null) from throwing; an id that
        // matches none of the three leaves the image as the layout defines it.
        if (ProductsConstants.CANOPY_RANGE_PRODUCT_ID.equals(productId)) {
            productScreenshot.setImageResource(R.drawable.product_canopy_range_screenshot);
        } else if (ProductsConstants.CANOPY_PATTERN_PRODUCT_ID.equals(productId)) {
            productScreenshot.setImageResource(R.drawable.product_canopy_pattern_screenshot);
        } else if (ProductsConstants.FORECAST_PRODUCT_ID.equals(productId)) {
            productScreenshot.setImageResource(R.drawable.product_forecast_screenshot);
        }

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.screenshot_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The provider sees the result first; the default activity handling runs only when the
        // provider returns false.
        if (!productsProvider.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is treated as Back and consumed by returning true; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            // Respond to the action bar's Up/Home button
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onBuyClicked(View view) {
        // Passes the shown product id, the one-month-access product id and this screen's name to
        // the provider.
        productsProvider.showProductWithMonthlyOffer(this, productId, ProductsConstants.ONE_MONTH_ACCESS_PRODUCT_ID, "Product Screenshot");
    }
}
