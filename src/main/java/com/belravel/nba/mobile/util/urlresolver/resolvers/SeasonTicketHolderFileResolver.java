package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.web.WebActivity;

/**
 * Handles STH_FILE links by showing the season ticket holder file at the link's url in the in-app browser as a signed-in page.
 */
public class SeasonTicketHolderFileResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"STH_FILE"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Runs first, because url and title are read below.
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, WebActivity.class);
        // All three keys are literals and must stay equal to those WebActivity reads.
        intent.putExtra("Web activity extra url", url);
        intent.putExtra("Web activity extra title", title);
        // Always true here, whatever the link holds.
        intent.putExtra("Web activity extra is sso", true);
        return intent;
    }
}
