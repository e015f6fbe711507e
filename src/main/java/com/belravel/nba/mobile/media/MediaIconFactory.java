/*
 * Keeps one decoded placeholder bitmap per media type in a static map and decodes it from
 * resources the first time that type is asked for. The method is synchronized, so calls run one at
 * a time and each type is decoded once, unless decoding yields null, which is retried on the next
 * call.
 */
package com.belravel.nba.mobile.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobileapp.R;

import java.util.HashMap;

/**
 * The placeholder image of each media type, for items without a thumbnail; decoded once each.
 */
public class MediaIconFactory
{
    private static final HashMap<MediaItem.Type, Bitmap> cache = new HashMap<MediaItem.Type, Bitmap>();

    public static synchronized Bitmap getGenericBitmap(Context context, MediaItem.Type type)
    {
        Bitmap bitmap = cache.get(type);
        if (bitmap == null)
        {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceFor(type));
            cache.put(type, bitmap);
        }
        return bitmap;
    }

    private static int resourceFor(MediaItem.Type type)
    {
        switch (type)
        {
            case VIDEO: return R.drawable.media_generic_video;
            case AUDIO: return R.drawable.media_generic_audio;
            case PHOTOS: return R.drawable.media_generic_photos;
            // NEWS, BLOG and every other type share the news image.
            default: return R.drawable.media_generic_news;
        }
    }
}
