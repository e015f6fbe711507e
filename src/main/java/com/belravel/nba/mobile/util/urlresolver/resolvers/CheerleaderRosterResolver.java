/*
 * Maps both CHEERLEADERS and CHEERLEADER_ROSTER links to the cheerleader roster screen. resolve
 * reads nothing from the link, so every such link opens the same screen with no extras.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.cheerleaders.roster.CheerleaderRosterActivity;

/**
 * Handles CHEERLEADERS links by opening the cheerleader roster.
 */
public class CheerleaderRosterResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"CHEERLEADERS", "CHEERLEADER_ROSTER"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        return new Intent(context, CheerleaderRosterActivity.class);
    }
}
