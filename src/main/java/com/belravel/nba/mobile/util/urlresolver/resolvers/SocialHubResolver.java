/*
 * Resolves SOCIAL_HUB and SOCIAL links to a bare Intent for SocialHubActivity.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.social.hub.SocialHubActivity;

/**
 * Handles SOCIAL_HUB links by opening the social hub.
 */
public class SocialHubResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        // Either name gives the identical Intent.
        return new String[] {"SOCIAL_HUB", "SOCIAL"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // No link values are read or forwarded as extras.
        return new Intent(context, SocialHubActivity.class);
    }
}
