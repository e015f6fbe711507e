/*
 * Claims the NO_OP and NOOP feature names and resolves them to no Intent at all.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/**
 * Handles NO_OP feature links: nothing opens.
 */
public class NoOpFeatureResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"NO_OP", "NOOP"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Returns null for every link, which is how nothing gets opened.
        return null;
    }
}
