/*
 * Resolves PHONE_CALL links to an ACTION_DIAL Intent whose tel: URI holds the link's number query
 * value.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/**
 * Opens the dialer with the link's number filled in.
 */
public class PhoneCallActionResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"PHONE_CALL"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // ACTION_DIAL fills in the dialer without placing a call; a number of 5551234 gives
        // tel:5551234.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ycUrl.getQueryParameter("number")));
    }
}
