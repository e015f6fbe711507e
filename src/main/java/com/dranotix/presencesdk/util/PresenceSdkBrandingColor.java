/*
 * The colour is stored as an int under key "color" in a private preferences file. getBrandingColor
 * falls back to the default until setBrandingColor has stored a value.
 */
package com.dranotix.presencesdk.util;

import android.content.Context;
import android.graphics.Color;

/**
 * The host app's branding colour, kept in the SDK's preferences.
 */
public final class PresenceSdkBrandingColor {
    private static final int DEFAULT_COLOR = Color.parseColor("#026CDF");
    private static final String PREFS = "presence_sdk_branding";

    private PresenceSdkBrandingColor() {
    }

    public static int getBrandingColor(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("color", DEFAULT_COLOR);
    }

    public static void setBrandingColor(Context context, int color) {
        // apply writes to disk in the background, but the new value can be read back at once
        // within the process.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("color", color).apply();
    }
}
