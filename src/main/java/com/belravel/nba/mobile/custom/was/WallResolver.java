/*
 * Answers feature links for ASSISTS_WALL with an intent that opens WallActivity.
 */
package com.belravel.nba.mobile.custom.was;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/**
 * Maps the ASSISTS_WALL feature to the wall of assists.
 */
public class WallResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] { "ASSISTS_WALL" };
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        // parseYCUrl runs, but nothing from the link is put on the intent.
        parseYCUrl(url);
        return new Intent(context, WallActivity.class);
    }
}
