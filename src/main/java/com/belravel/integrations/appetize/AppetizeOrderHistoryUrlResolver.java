/*
 * Turns an APPETIZE_ORDERS link into an Intent that opens AppetizeLauncherActivity on the
 * order-history module, with the link's token as the API key. The constructor writes the
 * launcher's shared static settings, so the last resolver constructed determines them.
 */
package com.belravel.integrations.appetize;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.integrations.IntegrationYCUrlResolver;
import com.belravel.common.android.util.YCUrl;

public class AppetizeOrderHistoryUrlResolver extends IntegrationYCUrlResolver {

    public AppetizeOrderHistoryUrlResolver(boolean inVenueOnly, int overlayImage){
        AppetizeLauncherActivity.inVenueOnly = inVenueOnly;
        AppetizeLauncherActivity.OVERLAY_BG_ID = overlayImage;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{"APPETIZE_ORDERS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context applicationContext) {
        Intent intent = new Intent(applicationContext, AppetizeLauncherActivity.class);
        intent.putExtra(AppetizeLauncherActivity.EXTRA_APPETIZE_FEATURE, AppetizeLauncherActivity.Feature.ORDER_HISTORY.name());
        // No venue id or source is added, so the launcher skips the location check and opens order
        // history directly.
        intent.putExtra(AppetizeLauncherActivity.EXTRA_API_KEY, ycUrl.getQueryParameter("token"));

        return intent;
    }
}
