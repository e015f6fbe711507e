/*
 * Turns a TEXT_MESSAGE link into an SMS compose intent: the number query parameter becomes an
 * smsto: URI sent with ACTION_SENDTO, and the body parameter rides along as the sms_body extra.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

public class TextMessageResolver extends AbstractYcUrlResolver
{
    String smsUri = "";

    @Override
    public String[] getFeatures()
    {
        return new String[] { "TEXT_MESSAGE" };
    }

    @Override
    public Intent resolve( YCUrl ycUrl, Context context )
    {
        parseYCUrl( ycUrl );
        smsUri = "";
        smsUri = "smsto:" + ycUrl.getQueryParameter( "number" );
        Uri uri = Uri.parse( smsUri );
        Intent intent = new Intent( Intent.ACTION_SENDTO, uri );
        // An empty or absent body adds no sms_body extra, so the draft text is left to the
        // receiving app.
        if ( !TextUtils.isEmpty( ycUrl.getQueryParameter( "body" ) ) ) {
            intent.putExtra( "sms_body", ycUrl.getQueryParameter( "body" ) );
        }
        return intent;
    }
}
