/*
 * Holds the product id strings shared by the providers, the test SKU that billing setup consumes
 * automatically, and a fixed USD price for each product id, filled in by the static initializer
 * and read by getProductPriceUSD.
 */
package com.zalberel.spotassist.crossdata;

import java.util.HashMap;
import java.util.Map;

public class ProductsConstants {

  private static final boolean  BILLING_TEST                         = false;

  public static String          CANOPY_PATTERN_PRODUCT_ID            = "canopy_pattern_product";
  public static String          CANOPY_RANGE_PRODUCT_ID              = "canopy_range_product";
  public static String          FORECAST_PRODUCT_ID                  = "forecast_product";
  public static String          ONE_MONTH_ACCESS_PRODUCT_ID          = "one_month_access";
  public static String          CUTAWAY_SUBSCRIPTION_PRODUCT_ID      = "cutaway_month_to_month";
  public static String          ONE_MONTH_CUTAWAY_PRODUCT_ID         = "cutaway_one_month";

  public static String[]        TEST_PRODUCTS_TO_CONSUME             = { "android.test.purchased" };

  /**
   * The prices are list values kept in code, not read from the store; e.g. CANOPY_RANGE_PRODUCT_ID
   * maps to 2.99, and an id missing here is priced at 0.
   */
  public static Map<String, Double> productPricesMap                   = new HashMap<String, Double>();
  static {
    double canopyRangePrice = 2.99;
    double canopyPatternPrice = 3.99;
    double oneMonthAccessPrice = 0.99;
    double cutawayOneMonthPrice = 4.99;
    double forecastMonthPrice = 3.99;
    double cutawayMonthly = 0.99;

    productPricesMap.put(CANOPY_RANGE_PRODUCT_ID, canopyRangePrice);
    productPricesMap.put(CANOPY_PATTERN_PRODUCT_ID, canopyPatternPrice);
    productPricesMap.put(FORECAST_PRODUCT_ID, forecastMonthPrice);
    productPricesMap.put(ONE_MONTH_ACCESS_PRODUCT_ID, oneMonthAccessPrice);
    productPricesMap.put(ONE_MONTH_CUTAWAY_PRODUCT_ID, cutawayOneMonthPrice);
    productPricesMap.put(CUTAWAY_SUBSCRIPTION_PRODUCT_ID, cutawayMonthly);
  }

 }
