/*
 * Resolves website-style features into intents. Snapchat links leave the app as an ACTION_VIEW
 * intent. Every other url opens in WebActivity, with PDFs routed through the Google Docs viewer,
 * PARKING_PANDA adding a device-id header, and viewport flags set. Both branches then take
 * optional zoom and idle-timer flags from query parameters. An empty url yields a null intent,
 * which callers must handle.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.web.WebActivity;

import java.util.HashMap;

public class WebFeatureResolver extends AbstractYcUrlResolver
{
    @Override
    public String[] getFeatures()
    {
        return new String[] { "WEBSITE", "WEB", "WIDE_WEBSITE", "PASSBOOK_WEBSITE", "PARKING_PANDA" };
    }

    @Override
    public Intent resolve( YCUrl ycUrl, Context context )
    {
        // Runs before the inherited url, majorResource, title and feature fields are read below.
        parseYCUrl( ycUrl );

        DLog.v( "YCUrlResolver", "Found web url: " + url );

        Intent intent = null;
        if ( url.length() > 0 ) {

            // Any url containing "snapchat" anywhere, even in its query string, goes to an outside
            // viewer instead of WebActivity.
            if ( url.contains( "snapchat" ) ) {
                intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                intent.putExtra( "Extra default button link label", "Open in Browser" );
            } else {
                // A url with ".pdf" anywhere that is not already a docs.google.com link is wrapped
                // in the gview viewer. The original url is appended after url= without encoding.
                if ( url.contains( ".pdf" ) )
                    if ( !url.startsWith( "https://docs.google.com" ) )
                        url = "https://docs.google.com/gview?embedded=true&url=" + url;

                intent = new Intent( context, WebActivity.class );
                intent.putExtra( "Web activity extra url", url );
                intent.putExtra( "Web activity extra analytics major res", majorResource );
                intent.putExtra( "Web activity extra title", title );

                if ( feature.equals( "PARKING_PANDA" ) ) {
                    String deviceId = BetterC2DMManager.getDeviceId();
                    HashMap<String, String> headers = new HashMap<>();
                    // The header is added only when both a device id and a hostHeaderName exist.
                    // Otherwise an empty map is still attached.
                    if ( deviceId != null && !TextUtils.isEmpty( ycUrl.getQueryParameter( "hostHeaderName" ) ) )
                        headers.put( ycUrl.getQueryParameter( "hostHeaderName" ), deviceId );
                    intent.putExtra( "Web activity extra headers", headers );
                }

                intent.putExtra( "Web Activity extra overview mode", true );
                intent.putExtra( "Web Activity extra wide viewport", true );
                intent.putExtra( "Web Activity extra enable camera capture", "true".equalsIgnoreCase( ycUrl.getQueryParameter( "enable_camera_capture" ) ) );

                intent.putExtra( "Extra default button link label", "View Website" );
            }

            // Boolean.valueOf is true only for a case-insensitive "true", so "yes" turns zoom off.
            // An empty parameter adds no extra at all.
            String shouldEnableBuiltInDisplayControls = ycUrl.getQueryParameter( "builtInZoom" );
            if ( !TextUtils.isEmpty( shouldEnableBuiltInDisplayControls ) )
                intent.putExtra( "Web Activity extra enable built in zoom", Boolean.valueOf( shouldEnableBuiltInDisplayControls ) );

            String shouldDisableIdleTimer = ycUrl.getQueryParameter( "disableIdleTimer" );
            // Unlike zoom, this extra is always set, defaulting to false when the parameter is
            // empty.
            if ( !TextUtils.isEmpty( shouldDisableIdleTimer ) )
                intent.putExtra( "Web Activity extra disable idle timer", Boolean.valueOf( shouldDisableIdleTimer ) );
            else
                intent.putExtra( "Web Activity extra disable idle timer", false );
        }
        return intent;
    }
}
