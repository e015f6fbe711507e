/*
 * Maps a tagged-media-list link to an intent for the filtered video screen. It copies the
 * presetBucket query parameter and the parsed title into extras only when each is non-empty, so
 * the screen gets no extra at all rather than a blank one.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.video.FilterVideoActivity;

/**
 * Handles TAGGED_MEDIA_LIST links by opening the filtered video list for the link's preset bucket.
 */
public class TaggedMediaListResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"TAGGED_MEDIA_LIST"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // parseYCUrl is called before the inherited title field is read in the title check below.
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, FilterVideoActivity.class);
        // The parameter is looked up twice, once for the check and once for the value. A missing
        // or empty bucket adds no extra.
        if (!TextUtils.isEmpty(ycUrl.getQueryParameter("presetBucket")))
            intent.putExtra(FilterVideoActivity.EXTRA_PRESET_BUCKET, ycUrl.getQueryParameter("presetBucket"));
        if (!TextUtils.isEmpty(title))
            intent.putExtra(FilterVideoActivity.EXTRA_TITLE, title);
        return intent;
    }
}
