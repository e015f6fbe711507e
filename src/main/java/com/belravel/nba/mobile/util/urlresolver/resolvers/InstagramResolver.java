package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.photos.PhotoThumbsActivity;
import com.belravel.nba.mobile.media.photos.RedesignPhotoThumbsActivity;

/**
 * Handles INSTAGRAM links by opening the photo grid on the Instagram gallery of the link's id (sent
 * as teamId); without a path extra the grid loads LOADING_PATH_INSTAGRAM.
 */
public class InstagramResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"INSTAGRAM"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // This runs before the inherited id and title are read below.
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, RedesignPhotoThumbsActivity.class);
        // The link's id goes as the gallery id and its title as the screen name.
        intent.putExtra("Photo thumbs activity extra gallery id", id);
        intent.putExtra("Photo thumbs activity extra name", title);
        // The type comes from the PhotoThumbsActivity enum, though RedesignPhotoThumbsActivity is
        // opened. It is sent as the name string, not as the enum.
        intent.putExtra("Photo thumbs activity extra gallery type", PhotoThumbsActivity.GalleryType.INSTAGRAM.toString());
        return intent;
    }
}
