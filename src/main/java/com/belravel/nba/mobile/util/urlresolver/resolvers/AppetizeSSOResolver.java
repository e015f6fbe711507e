package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;

/**
 * Puts the sign-in gate in front of the Appetize ordering links: when the link names a sign-in
 * feature (featureID) that is not yet authenticated, the landing page opens; otherwise the link is
 * deferred to the Appetize integration resolvers registered for the same feature.
 */
public class AppetizeSSOResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"APPETIZE", "APPETIZE_ORDERS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        String featureID = ycUrl.getQueryParameter("featureID");
        // All three must hold; an empty featureID, or one that is not a sign-in feature, goes
        // straight through.
        if (!TextUtils.isEmpty(featureID) && BelravelAccountManager.isSSOFeature(featureID)
                && !BelravelAccountManager.isFeatureAuthenticated(featureID))
            return BelravelAccountManager.initLandingPage(context, featureID, ycUrl, false);
        // No gate applies, so the link is left to the integration resolvers for these features.
        return getDeferToIntegrationIntent();
    }
}
