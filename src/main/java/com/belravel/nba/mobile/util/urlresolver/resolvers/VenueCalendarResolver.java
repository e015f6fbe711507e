/*
 * Maps VENUE_CALENDAR and CALENDAR links to one of two calendar screens, chosen by the app's
 * config.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.calendar.events.MSGVenueCalendarActivity;
import com.belravel.nba.mobile.calendar.events.VenueCalendarActivity;
import com.belravel.nba.mobile.util.config.Config;

/**
 * Handles VENUE_CALENDAR links by opening the venue calendar (the MSG calendar in the MSG app).
 */
public class VenueCalendarResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"VENUE_CALENDAR", "CALENDAR"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Config.isMSGApp() is checked on every resolve, so the choice follows the config at call
        // time. No link parameters are forwarded to either screen.
        return new Intent(context, Config.isMSGApp() ? MSGVenueCalendarActivity.class : VenueCalendarActivity.class);
    }
}
