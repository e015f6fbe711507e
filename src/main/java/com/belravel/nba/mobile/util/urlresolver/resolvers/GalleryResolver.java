/*
 * Handles GALLERY links by building an Intent for the redesigned photo-thumbnail screen with id,
 * title, type, date and a loading path. buildURLFromMediaItem does the reverse: it writes a
 * GALLERY link from a media item in the form this resolver reads back.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.photos.PhotoThumbsActivity;
import com.belravel.nba.mobile.media.photos.RedesignPhotoThumbsActivity;
import com.belravel.nba.mobileapp.R;

public class GalleryResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        return new String[] {"GALLERY"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);

        Intent intent = new Intent(context, RedesignPhotoThumbsActivity.class);

        String type = ycUrl.getQueryParameter("type");
        String date = ycUrl.getQueryParameter("date");

        intent.putExtra("Photo thumbs activity extra gallery id", this.id);
        intent.putExtra("Photo thumbs activity extra name", this.title);
        // Unlike path below, type and date get no fallback and are stored as the query returns
        // them.
        intent.putExtra("Photo thumbs activity extra gallery type", type);
        intent.putExtra("Photo thumbs activity extra date", date);

        String path = ycUrl.getQueryParameter("path");
        // An empty or missing path falls back to the photos loading path from string resources, so
        // this extra is always set.
        if (TextUtils.isEmpty(path))
            path = context.getString(R.string.LOADING_PATH_PHOTOS);
        intent.putExtra("Photo thumbs activity extra path", path);

        intent.putExtra("Extra default button link label", context.getString(R.string.gallery_open_link_label));

        return intent;
    }

    public static String buildURLFromMediaItem(MediaItem mediaItem) {
        StringBuilder builder = new StringBuilder();
        builder.append("yc://FEATURE/GALLERY");
        builder.append("?id=");
        builder.append(mediaItem.id);
        builder.append("&type=");
        builder.append(PhotoThumbsActivity.GalleryType.MEDIA.toString());
        builder.append("&title=");
        builder.append(mediaItem.title);
        builder.append("&date=");
        builder.append(mediaItem.date);

        return builder.toString();
    }
}
