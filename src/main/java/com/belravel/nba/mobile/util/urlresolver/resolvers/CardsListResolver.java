/*
 * Turns a CARDS link into an Intent. If the link's featureID names a feature that needs single
 * sign-on and that feature is not yet authenticated, the account manager's landing-page Intent is
 * returned. Otherwise a CardListActivity Intent is built that carries the path query and any
 * non-empty title and analytics values.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.home.CardListActivity;

public class CardsListResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"CARDS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);

        String featureID = ycUrl.getQueryParameter("featureID");
        // Both flags stay false when featureID is missing or empty, so such links skip the sign-in
        // check and open the card list directly.
        boolean isSSOFeature = false, featureAuthenticated = false;
        if (!TextUtils.isEmpty(featureID)) {
            isSSOFeature = BelravelAccountManager.isSSOFeature(featureID);
            featureAuthenticated = BelravelAccountManager.isFeatureAuthenticated(featureID);
        }

        Intent intent;
        if (isSSOFeature && !featureAuthenticated) {
            // Receives the feature ID and the whole link; none of the card-list extras below are
            // added on this path.
            intent = BelravelAccountManager.initLandingPage(context, featureID, ycUrl, false);
        } else {
            intent = new Intent(context, CardListActivity.class);

            String path = ycUrl.getQueryParameter("path");
            if (!TextUtils.isEmpty(path))
                intent.putExtra("loading path", path);

            if (!TextUtils.isEmpty(this.title))
                intent.putExtra("activity title", title);

            if (!TextUtils.isEmpty(this.majorResource))
                intent.putExtra("analytics major", majorResource);

            if (!TextUtils.isEmpty(this.minorResource))
                intent.putExtra("analytics minor", minorResource);
        }

        return intent;
    }
}
