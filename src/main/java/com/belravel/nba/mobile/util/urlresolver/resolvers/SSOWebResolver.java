/*
 * Resolves SSO_WEB and PROMOTIONS_WEB links into a web screen, chosen by the featureID query
 * parameter. BelravelAccountManager decides whether that feature needs sign-on and whether it is
 * already authenticated. The feature then opens WebActivity or SSOWebActivity, or gets the intent
 * from initLandingPage, which receives the original ycUrl.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.SSOWebActivity;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.web.WebActivity;

public class SSOWebResolver extends AbstractYcUrlResolver
{
    @Override
    public String[] getFeatures()
    {
        return new String[] { "SSO_WEB", "PROMOTIONS_WEB" };
    }

    @Override
    public Intent resolve( YCUrl ycUrl, Context context )
    {
        parseYCUrl( ycUrl );

        String featureIdString = ycUrl.getQueryParameter( "featureID" );
        SSOConfigData.SSOFeatureType ssoFeatureType = SSOConfigData.SSOFeatureType.fromString( featureIdString );
        DLog.v( "SSO", "Found feature id for SSO_WEB: " + featureIdString + " : feature type found: " + ssoFeatureType );

        boolean isSSOFeature = BelravelAccountManager.isSSOFeature( ssoFeatureType );
        boolean isFeatureAuthed = BelravelAccountManager.isFeatureAuthenticated( ssoFeatureType );

        DLog.v( "SSO", "Loading sso web from yc url, isSSOFeature?: " + isSSOFeature + " is authed: " + isFeatureAuthed );

        Intent intent;
        // Three outcomes. A feature without SSO opens WebActivity. An SSO feature that is already
        // authenticated opens SSOWebActivity. An SSO feature that is not yet authenticated goes to
        // the landing page.
        if ( !isSSOFeature || isFeatureAuthed ) {
            if ( isSSOFeature ) {
                intent = new Intent( context, SSOWebActivity.class );
                // TextUtils.isEmpty skips both null and empty values, so only present title and
                // url become extras.
                if ( !TextUtils.isEmpty( title ) ) intent.putExtra( "Web activity extra title", title );
                if ( !TextUtils.isEmpty( url ) ) intent.putExtra( "Web activity extra url", url );
            } else {
                intent = new Intent( context, WebActivity.class );
                // This branch calls length() directly, so title and url must be non-null here.
                if ( title.length() > 0 ) intent.putExtra( "Web activity extra title", title );
                if ( url.length() > 0 ) intent.putExtra( "Web activity extra url", url );
            }
        } else {
            intent = BelravelAccountManager.initLandingPage( context, ssoFeatureType, ycUrl, false );
        }
        return intent;
    }
}
