/*
 * Maps CARD_HOME links to an intent for NBAHomeActivity. getFeatures names the feature the router
 * matches, and resolve builds the intent without reading the link's parameters.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobileapp.R;

/**
 * Handles CARD_HOME links by opening the cards home screen.
 */
public class CardHomeResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"CARD_HOME"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        Intent intent = new Intent(context, NBAHomeActivity.class);
        // The home link label is passed under a literal key rather than a shared constant.
        intent.putExtra("Extra default button link label", context.getString(R.string.home_link_label));
        return intent;
    }
}
