/*
 * Maps DRAFT links to the draft results screen; resolve builds a plain intent for
 * DraftResultsActivity and uses nothing from the link itself.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.draft.results.DraftResultsActivity;

/**
 * Handles DRAFT links by opening the draft results.
 */
public class DraftResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"DRAFT"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        return new Intent(context, DraftResultsActivity.class);
    }
}
