/*
 * Turns DEPTH_CHART links into an intent for DepthChartActivity that carries one team id.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.depth.DepthChartActivity;

/**
 * Handles DEPTH_CHART links by opening the depth chart of the team given by teamID (or id).
 */
public class DepthChartResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"DEPTH_CHART"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        String teamId = ycUrl.getQueryParameter("teamID");
        Intent intent = new Intent(context, DepthChartActivity.class);
        // A non-empty teamID query parameter takes priority; an empty or absent one falls back to
        // the id field that parseYCUrl filled in, so parseYCUrl must run first.
        intent.putExtra(DepthChartActivity.EXTRA_TEAM_ID, TextUtils.isEmpty(teamId) ? id : teamId);
        return intent;
    }
}
