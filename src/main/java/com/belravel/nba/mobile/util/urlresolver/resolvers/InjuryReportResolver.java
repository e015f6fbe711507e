/*
 * Turns an INJ link into an Intent for the injury screen. It passes a team or game id under one
 * shared extra, plus the parsed title when non-empty.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.injury.InjuryActivity;

public class InjuryReportResolver extends AbstractYcUrlResolver {

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);

        Intent intent = new Intent(context, InjuryActivity.class);

        // Both ids come straight from the query under the names teamID and gameID, not from the
        // parsed id field.
        String teamId = ycUrl.getQueryParameter("teamID");
        String gameId = ycUrl.getQueryParameter("gameID");

        // teamID and gameID share one extra key. When both are present, gameID is written second
        // and replaces teamID, and the game's report is opened.
        if (!TextUtils.isEmpty(teamId))
            intent.putExtra("Injury Activity extra id", teamId);

        if (!TextUtils.isEmpty(gameId)) {
            intent.putExtra("Injury Activity extra id", gameId);
            // Report type 2 is set only on the game path; a team-only link carries no report-type
            // extra.
            intent.putExtra("Injury Activity extra report type", 2);
        }

        if (!TextUtils.isEmpty(this.title))
            intent.putExtra("Injury Activity extra title", this.title);

        return intent;
    }

    @Override
    public String[] getFeatures() {
        return new String[] {"INJ"};
    }
}
