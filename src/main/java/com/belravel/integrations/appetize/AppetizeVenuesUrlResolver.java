/*
 * Turns an APPETIZE link into an Intent that opens AppetizeLauncherActivity on the venues module
 * with the link's token as the API key. It declares the same feature tag as AppetizeUrlResolver
 * but passes no venue id, so no default venue is preselected. Its constructor writes the
 * launcher's shared static settings.
 */
package com.belravel.integrations.appetize;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.integrations.IntegrationYCUrlResolver;
import com.belravel.common.android.util.YCUrl;

public class AppetizeVenuesUrlResolver extends IntegrationYCUrlResolver {
    public AppetizeVenuesUrlResolver(boolean inVenueOnly, int overlayImage){
        AppetizeLauncherActivity.inVenueOnly = inVenueOnly;
        AppetizeLauncherActivity.OVERLAY_BG_ID = overlayImage;
    }
    @Override
    public String[] getFeatures() {
        return new String[]{"APPETIZE"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context applicationContext) {
        Intent intent = new Intent(applicationContext, AppetizeLauncherActivity.class);
        intent.putExtra(AppetizeLauncherActivity.EXTRA_APPETIZE_FEATURE, AppetizeLauncherActivity.Feature.VENUES.name());
        intent.putExtra(AppetizeLauncherActivity.EXTRA_API_KEY, ycUrl.getQueryParameter("token"));

        return intent;
    }
}
