/*
 * Resolves STH_HUB and TM_HUB links to an Intent for STMHubActivity, adding the link's url, title
 * and featureID as extras only when each is non-empty.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.custom.msg.hub.activity.STMHubActivity;

/**
 * Handles STH_HUB links by opening the season ticket member hub.
 */
public class SeasonTicketHubResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"STH_HUB", "TM_HUB"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Runs first so url and title hold this link's values; featureID is read separately from
        // the query.
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, STMHubActivity.class);
        // Null or empty values leave that extra absent.
        if (!TextUtils.isEmpty(url))
            intent.putExtra(STMHubActivity.EXTRA_HUB_URL, url);
        if (!TextUtils.isEmpty(title))
            intent.putExtra(STMHubActivity.EXTRA_TITLE, title);
        String featureId = ycUrl.getQueryParameter("featureID");
        if (!TextUtils.isEmpty(featureId))
            intent.putExtra(STMHubActivity.EXTRA_FEATURE_ID, featureId);
        return intent;
    }
}
