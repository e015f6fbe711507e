/*
 * Resolves ROSTER and ROSTER_LIST links to an Intent for SortRosterActivity carrying one team id.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.roster.SortRosterActivity;

/**
 * Handles ROSTER links by opening the sortable roster of the team given by teamID (or id).
 */
public class RosterListResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"ROSTER", "ROSTER_LIST"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Runs first so id is ready as the fallback below.
        parseYCUrl(ycUrl);
        String teamId = ycUrl.getQueryParameter("teamID");
        Intent intent = new Intent(context, SortRosterActivity.class);
        // teamID wins when non-empty; with teamID=12 and id=7 the extra is 12, and with teamID
        // absent or empty it is 7.
        intent.putExtra("sort roster activity extra team id", TextUtils.isEmpty(teamId) ? id : teamId);
        return intent;
    }
}
