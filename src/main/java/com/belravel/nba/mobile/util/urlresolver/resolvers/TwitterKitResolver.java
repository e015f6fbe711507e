/*
 * Maps the TWITTER feature to an intent for the twitter screen. No link parameters are parsed or
 * forwarded.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.twitter.TwitterActivity;

/**
 * Handles TWITTER links by opening the twitter feed.
 */
public class TwitterKitResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"TWITTER"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // There is no parseYCUrl call, so nothing from the link reaches the screen.
        return new Intent(context, TwitterActivity.class);
    }
}
