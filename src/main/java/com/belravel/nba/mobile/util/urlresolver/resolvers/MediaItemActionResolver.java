package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.MediaActivity;

/**
 * Plays the media item that the link describes (type, id, url, title) through MediaActivity,
 * which opens the player for its type; returns null because the player is started there.
 */
public class MediaItemActionResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"MEDIA_ITEM"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // This runs before url, id, title and majorResource are read below.
        parseYCUrl(ycUrl);
        MediaItem item = new MediaItem(url);
        item.id = id;
        item.title = title;
        // The type is read from the raw query parameter, not from the parsed fields.
        item.type = MediaItem.Type.fromString(ycUrl.getQueryParameter("type"));
        MediaActivity.playMediaItem(context, item, majorResource);
        // The player is started above, so no intent is handed back.
        return null;
    }
}
