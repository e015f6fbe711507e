/*
 * Resolves MEDIA links to an Intent for MediaActivity, forwarding the link's title under the
 * activity title key when the link has one.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.MediaActivity;

/**
 * Handles MEDIA links by opening the media list.
 */
public class MediaResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"MEDIA"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Runs first so title below holds this link's value.
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, MediaActivity.class);
        // Skipped for a null or empty title.
        if (!TextUtils.isEmpty(title))
            intent.putExtra("activity title", title);
        return intent;
    }
}
