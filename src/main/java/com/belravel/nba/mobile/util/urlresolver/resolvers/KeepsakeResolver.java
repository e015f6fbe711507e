/*
 * Resolves KEEPSAKE links to an Intent for KeepsakeActivity, passing the link's title only when
 * one is present.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.keepsake.KeepsakeActivity;

/**
 * Handles KEEPSAKE links by opening the keepsake screen with the link's title.
 */
public class KeepsakeResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"KEEPSAKE"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Fills the inherited title from this link before it is checked.
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, KeepsakeActivity.class);
        // An empty or null title adds no extra, leaving EXTRA_TITLE absent rather than blank.
        if (!TextUtils.isEmpty(title))
            intent.putExtra(KeepsakeActivity.EXTRA_TITLE, title);
        return intent;
    }
}
