/*
 * Turns VOD links into a video player intent. When the link has no url but names a localFilename,
 * the video comes from the app's raw resources and plays in BufferedVideoPlayerActivity. Otherwise
 * ImaVideoPlayerActivity receives a MediaItem with the url, an ad channel and the title, along
 * with the analytics resources and a link-button label.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.video.BufferedVideoPlayerActivity;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;
import com.belravel.nba.mobileapp.R;

public class VideoOnDemandResolver extends AbstractYcUrlResolver
{
    @Override
    public String[] getFeatures()
    {
        return new String[] { "VOD" };
    }

    @Override
    public Intent resolve( YCUrl ycUrl, Context context )
    {
        parseYCUrl( ycUrl );

        DLog.v( "YCUrl", "Video url found: " + url );

        boolean isLocalFile = false;
        // A non-empty url always wins, and localFilename is then ignored.
        if ( TextUtils.isEmpty( url ) && !TextUtils.isEmpty( ycUrl.getQueryParameter( "localFilename" ) ) ) {
            isLocalFile = true;
            url = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + ycUrl.getQueryParameter( "localFilename" );
        }

        Intent i;
        if ( isLocalFile ) {
            i = new Intent( context, BufferedVideoPlayerActivity.class );
            // The local player gets only the url, with no media item, ad channel or analytics
            // extras.
            i.putExtra( "Video player activity extra url", url );
        } else {
            i = new Intent( context, ImaVideoPlayerActivity.class );

            String adChannel = ycUrl.getQueryParameter( "adChannel" );
            // A missing or empty adChannel parameter falls back to the vod_default_ad_channel
            // string resource.
            if ( TextUtils.isEmpty( adChannel ) )
                adChannel = context.getString( R.string.vod_default_ad_channel );

            MediaItem mediaItem = new MediaItem( url );
            mediaItem.ad_channel = adChannel;
            mediaItem.title = title;
            i.putExtra( "Video player activity extra media item", mediaItem );
            i.putExtra( "Video player activity extra analytics major res", majorResource );
            i.putExtra( "Video player activity extra analytics minor res", minorResource );

            // The label text comes from the vod_open_link_label string resource.
            i.putExtra( "Extra default button link label", context.getString( R.string.vod_open_link_label ) );
        }

        return i;
    }
}
