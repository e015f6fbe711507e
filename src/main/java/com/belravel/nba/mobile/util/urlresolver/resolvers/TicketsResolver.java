/*
 * Turns a TICKETS link into an intent for the tickets screen and passes the link's parsed url
 * under a literal extra key.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.tickets.TicketsActivity;

/**
 * Handles TICKETS links by opening the tickets screen with the link's config url.
 */
public class TicketsResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"TICKETS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, TicketsActivity.class);
        // The key is a plain string here, so it must match the key the tickets screen reads
        // exactly. The url is passed even when it is empty.
        intent.putExtra("Extra tickets config url", url);
        return intent;
    }
}
