/*
 * Resolves PLAYER links to the Intent that TabletPlayerActivity.getIntent builds for the link's
 * id.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.statistics.player.TabletPlayerActivity;

/**
 * Handles PLAYER links by opening the player screen for the link's id.
 */
public class PlayerResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"PLAYER"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Runs first so id holds this link's value.
        parseYCUrl(ycUrl);
        // No device check is made here; every PLAYER link goes to TabletPlayerActivity.
        return TabletPlayerActivity.getIntent(context, id);
    }
}
