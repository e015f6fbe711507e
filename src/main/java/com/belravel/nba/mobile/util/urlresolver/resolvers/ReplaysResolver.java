/*
 * Turns REPLAYS links into a HighlightActivity intent built from the parsed path, id and title
 * plus a showOverlay flag.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.live.highlights.HighlightActivity;

public class ReplaysResolver extends AbstractYcUrlResolver
{
    @Override
    public String[] getFeatures()
    {
        return new String[] { "REPLAYS" };
    }

    @Override
    public Intent resolve( YCUrl ycUrl, Context context )
    {
        parseYCUrl( ycUrl );
        // The flag stays empty unless the showOverlay parameter is exactly "yes". For example,
        // "YES" or "true" both yield an empty string.
        String showOverlayString = "";
        if ( ycUrl.getQueryParameter( "showOverlay" ) != null && !ycUrl.getQueryParameter( "showOverlay" ).isEmpty()
                && ycUrl.getQueryParameter( "showOverlay" ).equals( "yes" ) ) {
            showOverlayString = "yes";
        }
        return HighlightActivity.getIntent( context, true, path, showOverlayString, id, title );
    }
}
