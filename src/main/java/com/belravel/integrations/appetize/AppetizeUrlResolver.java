/*
 * Turns an APPETIZE link into an Intent for AppetizeLauncherActivity that carries the token as the
 * API key and the venue_id parameter, and it initializes the SDK with that token while resolving.
 * No feature extra is set, so the launcher falls back to the venues module and tries to preselect
 * the venue. Its constructor writes the launcher's shared static settings.
 */
package com.belravel.integrations.appetize;

import android.content.Context;
import android.content.Intent;

import com.valtetro.android.AppetizeSession;
import com.belravel.common.android.integrations.IntegrationYCUrlResolver;
import com.belravel.common.android.util.YCUrl;

public class AppetizeUrlResolver extends IntegrationYCUrlResolver {

    public AppetizeUrlResolver(boolean inVenueOnly,int overlayImage){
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
        intent.putExtra(AppetizeLauncherActivity.EXTRA_API_KEY, ycUrl.getQueryParameter("token"));
        intent.putExtra(AppetizeLauncherActivity.EXTRA_VENUE_ID, ycUrl.getQueryParameter("venue_id"));
        AppetizeSession.initAppetize(applicationContext, ycUrl.getQueryParameter("token"), false);
        return intent;
    }
}
