package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.schedule.ScheduleActivity;

/**
 * Handles SCHEDULE_LIST links by opening the schedule of the team given by teamID (or id); without
 * either, the app's own team's.
 */
public class ScheduleListResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"SCHEDULE_LIST"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Runs before id and title are read below.
        parseYCUrl(ycUrl);
        String teamId = ycUrl.getQueryParameter("teamID");
        Intent intent = new Intent(context, ScheduleActivity.class);
        // A non-empty teamID wins; when it is missing or empty, id is used as is, even if that is
        // empty too.
        intent.putExtra(ScheduleActivity.EXTRA_TEAM_ID, TextUtils.isEmpty(teamId) ? id : teamId);
        // title is passed even when null or empty.
        intent.putExtra(ScheduleActivity.EXTRA_TITLE, title);
        return intent;
    }
}
