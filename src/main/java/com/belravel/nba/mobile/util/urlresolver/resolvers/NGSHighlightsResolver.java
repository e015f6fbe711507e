/*
 * Answers NGS_HIGHLIGHTS links with a plain Intent for the highlights screen. parseYCUrl is not
 * called and no query value is read, so every such link opens the same screen.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.gamestats.drive.play.NGSHighlightsActivity;

public class NGSHighlightsResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[]{"NGS_HIGHLIGHTS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        return new Intent(context, NGSHighlightsActivity.class);
    }
}
