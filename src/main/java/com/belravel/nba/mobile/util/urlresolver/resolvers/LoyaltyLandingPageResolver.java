package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.rewards.LoyaltyCodeEntryActivity;

/**
 * Handles LOYALTY_LANDING_PAGE links by opening the reward code entry; when the link names a sign-in
 * feature (featureID) that is not yet authenticated, the sign-in landing page opens first.
 */
public class LoyaltyLandingPageResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"LOYALTY_LANDING_PAGE"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // This is read straight from the query. parseYCUrl is not called, since no inherited field
        // is used here.
        String featureID = ycUrl.getQueryParameter("featureID");
        // Sign-in comes first only when all three hold: featureID is non-empty, it is a sign-in
        // feature, and it is not yet authenticated.
        if (!TextUtils.isEmpty(featureID) && BelravelAccountManager.isSSOFeature(featureID)
                && !BelravelAccountManager.isFeatureAuthenticated(featureID))
            return BelravelAccountManager.initLandingPage(context, featureID, ycUrl, false);
        // In every other case, including a missing featureID, code entry opens directly.
        return new Intent(context, LoyaltyCodeEntryActivity.class);
    }
}
