/*
 * Turns LOCATOR and WEB_LOCATOR links into an intent for the web locator, with the parsed id under
 * the locator's venue id extra.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.locator.WebLocatorActivity;

/**
 * Handles LOCATOR links by opening the venue locator for the link's venue id.
 */
public class WebLocatorResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"LOCATOR", "WEB_LOCATOR"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, WebLocatorActivity.class);
        // An empty id adds no extra, so the locator opens without a preset venue.
        if (!TextUtils.isEmpty(id))
            intent.putExtra(WebLocatorActivity.EXTRA_VENUE_ID, id);
        return intent;
    }
}
