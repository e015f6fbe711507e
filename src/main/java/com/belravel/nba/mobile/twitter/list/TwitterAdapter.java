/*
 * Binds tweet rows and reuses recycled views. The user name gets an "@" prefix, and the picture is
 * cleared, then requested from the thumbnail cache through a setter bound to the row's image view.
 */
package com.belravel.nba.mobile.twitter.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.nba.mobile.util.ImageCacheSetter;
import com.belravel.nba.mobileapp.R;

/**
 * The tweet list: user, time, text and the tweet's picture, loaded through the thumbnail cache.
 */
public class TwitterAdapter extends ArrayListAdapter<TwitterRow>
{
    private final Handler handler;

    public TwitterAdapter(Context context, Handler handler)
    {
        super(context);
        this.handler = handler;
    }

    @Override
    protected View getView(View view, TwitterRow row, int position)
    {
        if (view == null)
            view = inflate.inflate(R.layout.twitter_row, null);
        format.formatTextView(view, R.id.twitter_item_name, "@" + row.tweet.user);
        format.formatTextView(view, R.id.twitter_item_date, row.tweet.time);
        format.formatTextView(view, R.id.twitter_item_text, row.tweet.content);
        ImageView thumb = (ImageView) view.findViewById(R.id.social_item_thumb);
        // Clearing first keeps a recycled row from showing the previous tweet's picture while the
        // new one loads. It also leaves the image blank when the tweet has no picture.
        thumb.setImageBitmap(null);
        // Null and empty URLs both skip the fetch.
        if (row.tweet.imageUrl != null && row.tweet.imageUrl.length() > 0)
            ThumbnailCache.retreiveImage(handler, row.tweet.imageUrl, new ImageCacheSetter(thumb), thumb);
        return view;
    }
}
