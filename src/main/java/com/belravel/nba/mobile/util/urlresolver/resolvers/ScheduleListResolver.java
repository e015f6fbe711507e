package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;

/**
 * Handles SCHEDULE_LIST links. The app has no screen for this feature, so the link is handed on as the
 * router does for an unknown feature: the home screen opens.
 */
public class ScheduleListResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"SCHEDULE_LIST"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        Intent intent = new Intent(context, YCUrlResolver.get().getHomeActivityClass());
        intent.putExtra(YCUrlResolver.EXTRA_LINK_LABEL, context.getString(R.string.home_link_label));
        return intent;
    }
}
