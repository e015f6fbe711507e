/*
 * Handles PLAY_RADIO links by starting, switching or stopping RadioService rather than opening a
 * screen, so resolve always returns null. State is shared through RadioService's static RUNNING,
 * streamId and url fields, which toggleRadioService reads and writes just before each start or
 * stop call.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;

public class RadioActionResolver extends AbstractYcUrlResolver
{
    @Override
    public String[] getFeatures()
    {
        return new String[] { "PLAY_RADIO" };
    }

    @Override
    public Intent resolve( YCUrl ycUrl, Context context )
    {
        DLog.v( "YCUrl", "Playing Radio" );
        parseYCUrl( ycUrl );
        toggleRadioService( context, id, url );
        return null;
    }

    /**
     * Built once from the first context seen and reused for every later start and stop, so each
     * call targets the same service component.
     */
    private static Intent radioIntent;

    private static boolean toggleRadioService( Context context, String id, String url )
    {
        if ( radioIntent == null )
            radioIntent = new Intent( context, RadioService.class );

        // A repeated link for the playing stream stops it. For example, with stream "a" running,
        // id "a" stops it, while id "b" switches to it.
        if ( RadioService.RUNNING && id.equals( RadioService.streamId ) ) {
            DLog.v( "Radio", "Stopping radio stream id: " + id );
            context.stopService( radioIntent );
            RadioService.streamId = "";
            return false;
        } else if ( RadioService.RUNNING ) {
            DLog.v( "Radio", "Switching from radio stream id: " + RadioService.streamId + " to stream id: " + id );
            RadioService.url = url;
            RadioService.streamId = id;
            context.startService( radioIntent );
        } else {
            // With nothing running, an empty or null url starts nothing.
            if ( url != null && url.length() != 0 ) {
                DLog.v( "Radio", "Starting radio stream id: " + id );
                RadioService.url = url;
                RadioService.streamId = id;
                context.startService( radioIntent );
            }
        }
        return true;
    }
}
