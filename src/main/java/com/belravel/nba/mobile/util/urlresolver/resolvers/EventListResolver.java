/*
 * Sends EVENT_LIST and EVENTS links to the events list screen; the link's parameters are not read,
 * so each such link opens the same list.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.calendar.events.EventsListActivity;

/**
 * Handles EVENT_LIST links by opening the list of events.
 */
public class EventListResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"EVENT_LIST", "EVENTS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        return new Intent(context, EventsListActivity.class);
    }
}
