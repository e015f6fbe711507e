/*
 * Maps the FAVORITE_PLAYER feature name to a plain Intent for FavoritePlayersActivity, ignoring
 * everything else in the link.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.personalization.FavoritePlayersActivity;

/**
 * Handles FAVORITE_PLAYER links by opening the favourite players screen.
 */
public class FavoritePlayerResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"FAVORITE_PLAYER"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // No query values are read, so every FAVORITE_PLAYER link opens the same screen.
        return new Intent(context, FavoritePlayersActivity.class);
    }
}
