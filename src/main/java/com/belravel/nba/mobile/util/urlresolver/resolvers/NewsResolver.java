/*
 * Resolves NEWS and ARTICLE links to the Intent that NewsActivity.getIntent builds for the link's
 * id.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.news.NewsActivity;

/**
 * Handles NEWS links by opening the article with the link's id.
 */
public class NewsResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        // Both names open the same article screen.
        return new String[] {"NEWS", "ARTICLE"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Runs first so the id passed on comes from this link.
        parseYCUrl(ycUrl);
        return NewsActivity.getIntent(context, id);
    }
}
