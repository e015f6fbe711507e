package com.belravel.nba.mobile.gamestats.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

/**
 * A faint watermark background: the bitmap at its own size, centred, mostly transparent so the
 * content over it stays readable.
 */
public class BackgroundBitmapDrawable extends BitmapDrawable {

    /**
     * Alpha runs from 0 (transparent) to 255 (opaque), so 40 draws the bitmap at about 16%
     * opacity.
     */
    private static final int WATERMARK_ALPHA = 40;

    public BackgroundBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        setGravity(Gravity.CENTER);
        setAlpha(WATERMARK_ALPHA);
    }
}
