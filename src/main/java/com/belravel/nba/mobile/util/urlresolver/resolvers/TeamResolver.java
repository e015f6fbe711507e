/*
 * Turns a TEAM link into an intent for the team screen, carrying the id parsed from the link.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.statistics.team.TeamActivity;

/**
 * Handles TEAM links by opening the team screen for the link's id.
 */
public class TeamResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"TEAM"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, TeamActivity.class);
        // Unlike the venue resolvers, the id goes in without an emptiness check, so a link with no
        // id still opens the screen.
        intent.putExtra(TeamActivity.EXTRA_ID, id);
        return intent;
    }
}
