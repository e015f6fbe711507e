/*
 * Defines the purchase query value and how it becomes a flat map of string parameters. Callers
 * fill the Builder with transaction totals, currency, affiliation, products and custom dimensions,
 * then call build(). build() writes fixed protocol entries, a per-install client ID kept in
 * SharedPreferences, campaign and affiliation text taken from the app's label and package, and a
 * property value picked by the test flag, followed by the caller's values under short keys;
 * autoBuild then checks the required fields and creates the instance. build() calls methods on
 * Voltron.getAppContext(), so that context must be available first.
 */
package com.dranotix.voltron.datamodel.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.dranotix.voltron.Voltron;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class GoogleAnalyticsQuery {
    /**
     * build() writes this pair into every query unchanged; most constants below are such KEY/VALUE
     * pairs, or keys alone whose value comes from the builder.
     */
    static final String PROTOCOL_VERSION_VALUE = "1";
    static final String PROTOCAL_VERSION_KEY = "v";

    /**
     * build() puts DEV_PROPERTY_VALUE under PROPERTY_KEY when isTestEvent() is true, and
     * PRODUCTION_PROPERTY_VALUE otherwise.
     */
    static final String PRODUCTION_PROPERTY_VALUE = "YOUR_PRODUCTION_PROPERTY_ID";
    static final String DEV_PROPERTY_VALUE = "YOUR_DEV_PROPERTY_ID";
    static final String PROPERTY_KEY = "tid";

    static final String HIT_TYPE_VALUE = "screenview";
    static final String HIT_TYPE_KEY = "t";

    static final String CLIENT_ID_KEY = "cid";
    /**
     * These are the name of the private preferences file and the key within it that keep the
     * client ID across launches.
     */
    private static final String PREF_NAME = "GoogleAnalytics";
    private static final String GOOGLE_ANALYTICS_CLIENT_ID = "GoogleAnalytics-UUID";

    static final String APPLICATION_NAME_VALUE = "Purchase SDK";
    static final String APPLICATION_NAME_KEY = "an";

    /**
     * SCREEN_NAME_KEY is the bare prefix, while custom dimensions append their integer key to it.
     * Dimension 1 therefore lands on "cd1" and does not replace the screen name entry.
     */
    static final String CUSTOM_DIMENSION_PREFIX = "cd";
    static final String SCREEN_NAME_VALUE = "Purchase";
    static final String SCREEN_NAME_KEY = "cd";

    static final String CAMPAIGN_NAME_KEY = "cn";

    static final String CAMPAIGN_SOURCE_VALUE = "Purchase_SDK";
    static final String CAMPAIGN_SOURCE_KEY = "cs";

    static final String CAMPAIGN_MEDIUM_KEY = "cm";
    static final String CAMPAIGN_MEDIUM_VALUE = "client";

    static final String TRANSACTION_AFFILIATION_KEY = "ta";
    static final String TRANSACTION_ID_KEY = "ti";

    static final String PRODUCT_ACTION_VALUE = "purchase";
    static final String PRODUCT_ACTION_KEY = "pa";

    static final String BASE_PRODUCT_TAX_KEY = "tt";
    static final String BASE_PRODUCT_SHIPPING_FEE_KEY = "ts";

    /**
     * Each per-product key is the prefix, the product's 1-based position and a suffix, so the
     * second product's name goes under "pr2nm" and its unit price under "pr2pr".
     */
    static final String PRODUCT_PREFIX = "pr";
    static final String PRODUCT_NAME_KEY = "nm";
    static final String PRODUCT_SKU_KEY = "id";
    static final String PRODUCT_UNIT_PRICE_KEY = "pr";
    static final String PRODUCT_QUANTITY_KEY = "qt";
    static final String PRODUCT_FEES_KEY = "cm1";
    static final String PRODUCT_CATEGORY_KEY = "ca";
    static final String PRODUCT_VARIANT_KEY = "va";
    static final String PRODUCT_BRAND_KEY = "br";
    static final String PRODUCT_BRAND_VALUE = "Purchase_SDK";
    static final String GTV_KEY = "tr";
    static final String CURRENCY_KEY = "cu";
    static final String DATA_SOURCE_VALUE = "Purchase_SDK";
    static final String DATA_SOURCE_KEY = "ds";
    /**
     * @return A new google event builder
     */
    public static GoogleAnalyticsQuery.Builder builder() {
        return new AutoValue_GoogleAnalyticsQuery.Builder();
    }

    /**
     * Required: the builder rejects an unset flag, so a built query always states whether it is a
     * test event.
     */
    abstract boolean isTestEvent();

    @Nullable
    abstract List<Product> products();

    @Nullable
    abstract String currencyCode();

    @Nullable
    abstract Map<Integer, String> customDimensionsMap();

    @Nullable
    abstract String transactionID();

    @Nullable
    abstract Double transactionRevenue();

    @Nullable
    abstract Double baseProductTax();

    @Nullable
    abstract Double baseProductShippingFee();

    @Nullable
    abstract String transactionAffiliation();

    /**
     * This is the map filled in by Builder.build(), and it is never null in a built instance.
     * Later puts in build() overwrite earlier ones under the same key.
     */
    public abstract Map<String, String> queryMap();

    /**
     * One line item; all seven properties must be set before build() succeeds.
     */
    public abstract static class Product {
        public static GoogleAnalyticsQuery.Product.Builder builder() {
            return new AutoValue_GoogleAnalyticsQuery_Product.Builder();
        }

        abstract String productName();

        abstract String productID();

        abstract Double unitPrice();

        abstract Integer quantity();

        abstract String majorCategory();

        abstract String ticketType();

        abstract Double fees();

        public abstract static class Builder {
            public abstract Builder setProductName(String productName);

            public abstract Builder setProductID(String productID);

            public abstract Builder setUnitPrice(Double unitPrice);

            public abstract Builder setQuantity(Integer quantity);

            public abstract Builder setMajorCategory(String majorCategory);

            public abstract Builder setTicketType(String ticketType);

            public abstract Builder setFees(Double fees);

            public abstract GoogleAnalyticsQuery.Product build();
        }
    }

    /**
     * Setters only store values, and the query map is derived in build(). setQueryMap is
     * package-private, so outside callers cannot supply a map directly.
     */
    public abstract static class Builder {
        public abstract Builder setTransactionID(String transactionID);

        public abstract Builder setTransactionRevenue(Double transactionRevenue);

        public abstract Builder setBaseProductTax(Double baseProductTax);

        public abstract Builder setBaseProductShippingFee(Double baseProductShippingFee);

        public abstract Builder setCurrencyCode(String currencyCode);

        public abstract Builder setTransactionAffiliation(String affiliation);

        public abstract Builder setProducts(List<Product> products);

        public abstract Builder setCustomDimensionsMap(Map<Integer, String> customDimensionsMap);

        public abstract Builder setIsTestEvent(boolean isTestEvent);

        abstract Builder setQueryMap(Map<String, String> queryMap);

        /**
         * These getters let build() read back what was set. isTestEvent() throws if the flag was
         * never set, while the others return null when unset.
         */
        abstract boolean isTestEvent();

        abstract List<Product> products();

        abstract Double baseProductTax();

        abstract Double baseProductShippingFee();

        abstract String currencyCode();

        abstract Map<Integer, String> customDimensionsMap();

        abstract String transactionID();

        abstract Double transactionRevenue();

        abstract String transactionAffiliation();

        /**
         * The concrete builder implements this: it checks that isTestEvent and the query map are
         * set, then constructs the instance. It must run after setQueryMap, as it does in build().
         */
        abstract GoogleAnalyticsQuery autoBuild();

        /**
         * Each call starts from a fresh HashMap, so every built query gets its own map, and
         * building again after a setter change recomputes the whole map.
         */
        public GoogleAnalyticsQuery build() {
            Map<String, String> queryMap = new HashMap<>();

            queryMap.put(GoogleAnalyticsQuery.PROTOCAL_VERSION_KEY, GoogleAnalyticsQuery.PROTOCOL_VERSION_VALUE);
            queryMap.put(GoogleAnalyticsQuery.PRODUCT_ACTION_KEY, GoogleAnalyticsQuery.PRODUCT_ACTION_VALUE);
            queryMap.put(GoogleAnalyticsQuery.HIT_TYPE_KEY, GoogleAnalyticsQuery.HIT_TYPE_VALUE);
            queryMap.put(GoogleAnalyticsQuery.DATA_SOURCE_KEY, GoogleAnalyticsQuery.DATA_SOURCE_VALUE);

            queryMap.put(GoogleAnalyticsQuery.CAMPAIGN_SOURCE_KEY, GoogleAnalyticsQuery.CAMPAIGN_SOURCE_VALUE);
            queryMap.put(GoogleAnalyticsQuery.SCREEN_NAME_KEY, GoogleAnalyticsQuery.SCREEN_NAME_VALUE);
            queryMap.put(GoogleAnalyticsQuery.APPLICATION_NAME_KEY, GoogleAnalyticsQuery.APPLICATION_NAME_VALUE);
            queryMap.put(GoogleAnalyticsQuery.CAMPAIGN_MEDIUM_KEY, GoogleAnalyticsQuery.CAMPAIGN_MEDIUM_VALUE);

            // After the first store, every call returns the same ID, so all hits from one install
            // share it.
            queryMap.put(CLIENT_ID_KEY, getClientID());

            Context context = Voltron.getAppContext();
            PackageManager packageManager = context.getPackageManager();
            // Falls back to "Unknown" when the package manager returns no label; the label is
            // fetched twice, once for the test and once for the text.
            String applicationName =
                    (packageManager.getApplicationLabel(context.getApplicationInfo()) != null) ?
                            packageManager.getApplicationLabel(context.getApplicationInfo()).toString() :
                            "Unknown";

            // With a label of "Tickets" and the package "com.example.app", both the campaign name
            // and the default affiliation become "Tickets_com.example.app".
            queryMap.put(GoogleAnalyticsQuery.CAMPAIGN_NAME_KEY,
                    applicationName + "_" + context.getPackageName());

            // This is a default only: the caller's transactionAffiliation, if set, overwrites this
            // entry near the end of build().
            queryMap.put(GoogleAnalyticsQuery.TRANSACTION_AFFILIATION_KEY,
                    applicationName + "_" + context.getPackageName());

            // Throws IllegalStateException when setIsTestEvent was never called, before any
            // further entries are added.
            if (isTestEvent()) {
                queryMap.put(GoogleAnalyticsQuery.PROPERTY_KEY, GoogleAnalyticsQuery.DEV_PROPERTY_VALUE);
            } else {
                queryMap.put(GoogleAnalyticsQuery.PROPERTY_KEY, GoogleAnalyticsQuery.PRODUCTION_PROPERTY_VALUE);
            }

            // This entry is written even when no transaction ID was set; HashMap accepts null
            // values, so "ti" is then present with a null value.
            queryMap.put(GoogleAnalyticsQuery.TRANSACTION_ID_KEY, transactionID());

            // Numbers are stored through Double.toString, so a revenue of 25 becomes "25.0" and
            // 12.5 stays "12.5".
            if (transactionRevenue() != null) {
                queryMap.put(GoogleAnalyticsQuery.GTV_KEY, transactionRevenue().toString());
            }

            if (baseProductTax() != null) {
                queryMap.put(GoogleAnalyticsQuery.BASE_PRODUCT_TAX_KEY, baseProductTax().toString());
            }

            if (baseProductShippingFee() != null) {
                queryMap.put(GoogleAnalyticsQuery.BASE_PRODUCT_SHIPPING_FEE_KEY, baseProductShippingFee()
                        .toString());
            }

            if (products() != null && products().size() > 0) {

                // The counter starts at 1 because keys are numbered from 1, while the list is read
                // at counter - 1. A two-item list therefore yields "pr1" keys for element 0 and
                // "pr2" keys for element 1.
                for (int counter = 1; counter <= products().size(); ++counter) {
                    Product product = products().get(counter - 1);
                    queryMap.put(GoogleAnalyticsQuery.PRODUCT_PREFIX +
                            String.valueOf(counter) +
                            GoogleAnalyticsQuery.PRODUCT_NAME_KEY, product.productName());

                    queryMap.put(GoogleAnalyticsQuery.PRODUCT_PREFIX +
                            String.valueOf(counter) +
                            GoogleAnalyticsQuery.PRODUCT_SKU_KEY, product.productID());

                    // Every product gets the same fixed brand value, whatever its own fields are.
                    queryMap.put(GoogleAnalyticsQuery.PRODUCT_PREFIX +
                            String.valueOf(counter) +
                            GoogleAnalyticsQuery.PRODUCT_BRAND_KEY, GoogleAnalyticsQuery
                            .PRODUCT_BRAND_VALUE);

                    if (product.unitPrice() != null) {
                        queryMap.put(GoogleAnalyticsQuery.PRODUCT_PREFIX +
                                String.valueOf(counter) +
                                GoogleAnalyticsQuery.PRODUCT_UNIT_PRICE_KEY, product.unitPrice().toString
                                ());
                    }

                    if (product.quantity() != null) {
                        queryMap.put(GoogleAnalyticsQuery.PRODUCT_PREFIX +
                                String.valueOf(counter) +
                                GoogleAnalyticsQuery.PRODUCT_QUANTITY_KEY, product.quantity().toString());
                    }

                    // Fees go under "pr" plus the position plus "cm1", for example "pr1cm1" for
                    // the first product.
                    if (product.fees() != null) {
                        queryMap.put(GoogleAnalyticsQuery.PRODUCT_PREFIX +
                                String.valueOf(counter) +
                                GoogleAnalyticsQuery.PRODUCT_FEES_KEY, product.fees().toString());
                    }

                    if (product.majorCategory() != null) {
                        queryMap.put(GoogleAnalyticsQuery.PRODUCT_PREFIX +
                                String.valueOf(counter) +
                                GoogleAnalyticsQuery.PRODUCT_CATEGORY_KEY, product.majorCategory());
                    }

                    if (product.ticketType() != null) {
                        queryMap.put(GoogleAnalyticsQuery.PRODUCT_PREFIX +
                                String.valueOf(counter) +
                                GoogleAnalyticsQuery.PRODUCT_VARIANT_KEY, product.ticketType());
                    }
                }
            }

            // Each entry's integer key is appended to the "cd" prefix, so the entry 3 to "gold"
            // becomes "cd3" with value "gold"; entries whose value is null are skipped.
            if (customDimensionsMap() != null) {
                for (Map.Entry<Integer, String> entry : customDimensionsMap().entrySet()) {
                    if (entry.getValue() != null) {
                        queryMap.put(GoogleAnalyticsQuery.CUSTOM_DIMENSION_PREFIX +
                                entry.getKey(), entry.getValue());
                    }
                }
            }

            if (currencyCode() != null) {
                queryMap.put(GoogleAnalyticsQuery.CURRENCY_KEY, currencyCode());
            }

            // Overrides the default affiliation written earlier; without it, the label-and-package
            // value stays.
            if (transactionAffiliation() != null) {
                queryMap.put(GoogleAnalyticsQuery.TRANSACTION_AFFILIATION_KEY, transactionAffiliation());
            }

            // The map must be set before autoBuild, which rejects a builder that has none.
            this.setQueryMap(queryMap);
            return autoBuild();
        }
    }

    /**
     * Reads the client ID from private preferences, creating and storing a random UUID on first
     * use. apply() updates the in-memory preferences at once and writes to disk in the background,
     * so the next call in this process already sees the stored value.
     */
    private static String getClientID() {
        Context context = Voltron.getAppContext();

        SharedPreferences sharedPref = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);

        // The null default is what signals that no ID has been stored yet.
        String clientId = sharedPref.getString(GOOGLE_ANALYTICS_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(GOOGLE_ANALYTICS_CLIENT_ID, clientId);
            editor.apply();
        }
        return clientId;
    }
}
