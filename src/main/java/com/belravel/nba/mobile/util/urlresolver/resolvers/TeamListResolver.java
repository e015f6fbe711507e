/*
 * Maps TEAM_LIST links, and the plural spelling, to an intent for the team list screen. The link's
 * parameters are never parsed or passed on.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.statistics.team.TeamListLoadingActivity;

/**
 * Handles TEAM_LIST links by opening the list of teams.
 */
public class TeamListResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        // Both spellings resolve to the same screen, so links written either way behave alike.
        return new String[] {"TEAM_LIST", "TEAM_LISTS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        return new Intent(context, TeamListLoadingActivity.class);
    }
}
