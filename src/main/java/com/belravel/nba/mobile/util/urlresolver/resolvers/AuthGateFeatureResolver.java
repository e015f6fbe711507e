package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

/**
 * Handles AUTH_GATE links: the link in the url parameter opens once the sign-in feature named by
 * featureID is authenticated; until then the sign-in landing page opens, carrying this link.
 */
public class AuthGateFeatureResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"AUTH_GATE"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Fills url from the link's url parameter; this must happen before url is read below.
        parseYCUrl(ycUrl);
        String featureID = ycUrl.getQueryParameter("featureID");
        if (!TextUtils.isEmpty(featureID) && BelravelAccountManager.isSSOFeature(featureID)
                && !BelravelAccountManager.isFeatureAuthenticated(featureID))
            return BelravelAccountManager.initLandingPage(context, featureID, ycUrl, false);
        // Builds the inner link's intent without starting it; the caller does the launch.
        return YCUrlResolver.get().resolveUrl(new YCUrl(url), context, URLResolver.LaunchType.DO_NOT_LAUNCH);
    }
}
