/*
 * Resolves REPLAY_ANGLES links to the Intent HighlightActivity.getIntent builds from the link's
 * path, id and title.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.live.highlights.HighlightActivity;

/**
 * Handles REPLAY_ANGLES links by opening the highlight screen for the link's id.
 */
public class ReplayAnglesResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"REPLAY_ANGLES"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Runs first so path, id and title hold this link's values.
        parseYCUrl(ycUrl);
        // The false and empty-string arguments are fixed for every link.
        return HighlightActivity.getIntent(context, false, path, "", id, title);
    }
}
