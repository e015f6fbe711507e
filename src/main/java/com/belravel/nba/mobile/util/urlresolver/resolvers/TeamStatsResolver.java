/*
 * Turns a TEAM_STATS link into an intent for team statistics. The team is taken from the teamID
 * query parameter, with the parsed id as the fallback.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.statistics.TeamStatisticsActivity;

/**
 * Handles TEAM_STATS links by opening the statistics of the team given by teamID (or id).
 */
public class TeamStatsResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"TEAM_STATS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        String teamId = ycUrl.getQueryParameter("teamID");
        Intent intent = new Intent(context, TeamStatisticsActivity.class);
        // Example: with teamID=5 and a parsed id of 9, the extra is 5. With teamID empty or
        // absent, the extra is 9.
        intent.putExtra(TeamStatisticsActivity.EXTRA_TEAM_ID, TextUtils.isEmpty(teamId) ? id : teamId);
        return intent;
    }
}
