/*
 * Resolves STANDINGS links to an Intent for StandingsTabActivity, forwarding the link's title
 * under the activity title key when present.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.standings.StandingsTabActivity;

/**
 * Handles STANDINGS links by opening the standings tabs.
 */
public class StandingsResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"STANDINGS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Runs first so title holds this link's value.
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, StandingsTabActivity.class);
        // A null or empty title leaves the extra absent, so no blank title is passed.
        if (!TextUtils.isEmpty(title))
            intent.putExtra("activity title", title);
        return intent;
    }
}
