/*
 * Resolves QR_CODE and QR_READER links to an Intent for BarcodeScannerActivity with one boolean
 * extra set.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.barcodescanner.BarcodeScannerActivity;

/**
 * Handles QR_CODE links by opening the barcode scanner.
 */
public class QRCodeResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"QR_CODE", "QR_READER"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        Intent intent = new Intent(context, BarcodeScannerActivity.class);
        // The key is a literal string, not a constant, so renaming it here alone changes what the
        // extra is stored under.
        intent.putExtra("Yinz Menu Activity is low level feature", true);
        return intent;
    }
}
