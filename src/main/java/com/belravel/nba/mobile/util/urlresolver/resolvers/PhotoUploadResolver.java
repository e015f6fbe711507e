/*
 * Resolves PHOTO_UPLOAD and PHOTO_SUBMIT links to a bare Intent for PhotoSubmitActivity.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.photos.submit.PhotoSubmitActivity;

/**
 * Handles PHOTO_UPLOAD links by opening the photo submission screen.
 */
public class PhotoUploadResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        // Either name yields the identical Intent.
        return new String[] {"PHOTO_UPLOAD", "PHOTO_SUBMIT"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Nothing from the link is read or forwarded, so the submission screen gets no extras.
        return new Intent(context, PhotoSubmitActivity.class);
    }
}
