/*
 * Maps THIRD_PARTY_ID_WEB links to an intent for ThirdPartyIdWebActivity, passing the url field
 * plus the IDType, header and passingMethod query parameters as extras.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.web.ThirdPartyIdWebActivity;

public class ThirdPartyIdWebResolver extends AbstractYcUrlResolver
{
    @Override
    public String[] getFeatures()
    {
        return new String[] { "THIRD_PARTY_ID_WEB" };
    }

    @Override
    public Intent resolve( YCUrl ycUrl, Context context )
    {
        // Called before the inherited url field is read below.
        parseYCUrl( ycUrl );
        Intent intent = new Intent( context, ThirdPartyIdWebActivity.class );
        intent.putExtra( "Web activity extra url", url );
        intent.putExtra( "third party web activity id type extra", ycUrl.getQueryParameter( "IDType" ) );
        intent.putExtra( "third party web activity header string extra", ycUrl.getQueryParameter( "header" ) );
        // Only a case-insensitive "true" turns domain restriction on: "TRUE" gives true, while
        // "yes" or an absent parameter gives false.
        intent.putExtra( "third party web activity restrict domain extra", "true".equalsIgnoreCase( ycUrl.getQueryParameter( "restrictDomain" ) ) );
        intent.putExtra( "third party web activity value passing method", ycUrl.getQueryParameter( "passingMethod" ) );
        return intent;
    }
}
