package com.dranotix.presencesdk.util;

import android.content.Context;
import android.graphics.Color;

public final class PresenceSdkThemeUtil {
    private PresenceSdkThemeUtil() {
    }

    /**
     * DARK when the branding colour is light (luminance above one half), else LIGHT.
     */
    public static PresenceSdkTheme getTheme(Context context) {
        int color = PresenceSdkBrandingColor.getBrandingColor(context);
        // Weighted red, green and blue scaled to 0..1; the default #026CDF gives about 0.35, so
        // LIGHT.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? PresenceSdkTheme.DARK : PresenceSdkTheme.LIGHT;
    }
}
