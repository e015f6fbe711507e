/*
 * setLocale stores one static locale for the process, and each later
 * getLocalizedContextIfAvailable call wraps contexts with it. Passing null goes back to the device
 * locale.
 */
package com.dranotix.presencesdk.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The SDK's screens follow a locale the host app set, else the device's.
 */
public final class LocaleHelper {
    private static Locale locale;

    private LocaleHelper() {
    }

    public static void setLocale(Locale sdkLocale) {
        locale = sdkLocale;
    }

    public static Context getLocalizedContextIfAvailable(Context context) {
        if (locale == null) {
            return context;
        }
        // Copies the configuration so the caller's context is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
