/*
 * Resolves STH_BARCODE links to an Intent for STHBarcodeActivity carrying the link's url and
 * title.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.tickets.hub.STHBarcodeActivity;

/**
 * Handles STH_BARCODE links by opening the season ticket holder barcode for the link's url.
 */
public class STHBarcodeResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"STH_BARCODE"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // Runs first so url and title hold this link's values.
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, STHBarcodeActivity.class);
        intent.putExtra(STHBarcodeActivity.BARCODE_URL, url);
        // Title goes under a literal key, unlike the url's constant, and is put even when null or
        // empty.
        intent.putExtra("Ticket hub home activity title", title);
        return intent;
    }
}
