/*
 * Turns VENUE_MAP and AMENITY_MAP links into an intent for the maps screen. The venue id is added
 * only when the link carries one.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.interactivemaps.activities.MapsActivity;

/**
 * Handles VENUE_MAP links by opening the venue map for the link's venue id.
 */
public class VenueMapResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"VENUE_MAP", "AMENITY_MAP"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, MapsActivity.class);
        // With no id, the map opens without a venue extra.
        if (!TextUtils.isEmpty(id))
            intent.putExtra("VENUE_ID", id);
        return intent;
    }
}
