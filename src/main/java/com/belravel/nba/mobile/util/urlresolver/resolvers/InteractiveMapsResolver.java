/*
 * Builds an Intent for the maps screen from an AMENITY_MAP_V2 link. The id and baseURL query
 * values are forwarded as VENUE_ID and BASE_URL extras when each is non-empty.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.interactivemaps.activities.MapsActivity;

public class InteractiveMapsResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"AMENITY_MAP_V2"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // The Intent is created before parseYCUrl runs; the extras are read from the query
        // directly, not from parsed fields.
        Intent venueMapIntent = new Intent(context, MapsActivity.class);

        parseYCUrl(ycUrl);
        String venueId = ycUrl.getQueryParameter("id");

        if (!TextUtils.isEmpty(venueId))
            venueMapIntent.putExtra("VENUE_ID", venueId);

        String baseUrl = ycUrl.getQueryParameter("baseURL");
        if (!TextUtils.isEmpty(baseUrl))
            venueMapIntent.putExtra("BASE_URL", baseUrl);

        return venueMapIntent;
    }
}
