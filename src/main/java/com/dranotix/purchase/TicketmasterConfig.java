/*
 * Holds the purchase SDK settings, built only through the nested Builder. The Builder starts from
 * a default brand color and name plus the API key given to its constructor, and each setter
 * returns the builder so calls can chain. build validates the key before copying all four values
 * into a config whose final fields never change afterwards.
 */
package com.dranotix.purchase;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.Log;

public class TicketmasterConfig {

    private static final String APIKEY_MISSING =
            "An API key must be set via TicketmasterConfig\n" +
            "before initializing the SDK. To get a developer API key," +
            "visit http://developer-portal.example/";

    @ColorInt
    private final int brandColor;
    private final String brandName;
    private final boolean isDebug;
    private final String apiKey;

    /**
     * Private, so a config can only come from Builder.build, after validation has run.
     */
    private TicketmasterConfig(@ColorInt int brandColor, String brandName, boolean isDebug, String apiKey) {
        this.brandColor = brandColor;
        this.brandName = brandName;
        this.isDebug = isDebug;
        this.apiKey = apiKey;
    }

    public int getBrandColor() {
        return brandColor;
    }

    public String getBrandName() {
        return brandName;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public String getApiKey() {
        return apiKey;
    }

    public static class Builder {

        @ColorInt
        private int brandColor;
        private String brandName;
        private boolean isDebug;
        private String apikey;

        /**
         * The key is not checked here; an empty or null key is only caught when build runs. The
         * defaults below stay in place unless brandColor or brandName is called before build.
         */
        public Builder(String apikey) {
            this.apikey = apikey;
            brandColor = Color.parseColor("#009CDE");
            brandName = "ticketmaster";
        }

        /**
         * Validation runs first, so in debug mode an empty key throws before any config exists;
         * outside debug mode the config is still returned with the empty key.
         */
        public TicketmasterConfig build() {
            validateConfig();
            return new TicketmasterConfig(brandColor, brandName, isDebug, apikey);
        }

        /**
         * isDebug must be set before build for a missing key to throw rather than only be logged.
         */
        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder brandName(String name) {
            this.brandName = name;
            return this;
        }

        public Builder brandColor(@ColorInt int color) {
            this.brandColor = color;
            return this;
        }

        // A missing API key fails hard in debug builds and is only logged otherwise
        private void validateConfig() {
            // TextUtils.isEmpty treats both null and a zero-length key as missing.
            if (TextUtils.isEmpty(apikey)) {
                if (isDebug) {
                    throw new IllegalStateException(APIKEY_MISSING);
                } else {
                    Log.e("TicketmasterPurchase", APIKEY_MISSING);
                }
            }
        }
    }
}
