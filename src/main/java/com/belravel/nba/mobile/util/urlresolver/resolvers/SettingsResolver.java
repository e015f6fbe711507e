/*
 * Resolves SETTINGS links to a bare Intent for ApplicationSettingsActivity.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;

/**
 * Handles SETTINGS links by opening the application settings.
 */
public class SettingsResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        // Only the one name is claimed.
        return new String[] {"SETTINGS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Nothing from the link is read; every SETTINGS link opens the same settings screen with
        // no extras.
        return new Intent(context, ApplicationSettingsActivity.class);
    }
}
