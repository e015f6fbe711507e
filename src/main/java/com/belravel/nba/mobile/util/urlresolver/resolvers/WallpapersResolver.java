/*
 * Maps WALLPAPERS and WALLPAPER links to an intent for the wallpaper screen. Link parameters are
 * ignored.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.wallpapers.WallpaperActivity;

/**
 * Handles WALLPAPERS links by opening the wallpaper gallery.
 */
public class WallpapersResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"WALLPAPERS", "WALLPAPER"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // No parseYCUrl call is made, since nothing from the link is passed on.
        return new Intent(context, WallpaperActivity.class);
    }
}
