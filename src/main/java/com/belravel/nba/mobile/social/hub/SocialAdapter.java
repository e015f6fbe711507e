/*
 * Binds each social row to a post row view: the user's handle with an @ in front, the time and the
 * text. When the post has an image, a thumbnail is fetched through ThumbnailCache on the handler
 * given to the constructor.
 */
package com.belravel.nba.mobile.social.hub;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.nba.mobile.util.ImageCacheSetter;
import com.belravel.nba.mobileapp.R;

/**
 * The posts of the selected social stream.
 */
public class SocialAdapter extends ArrayListAdapter<SocialRow>
{
    private final Handler handler;

    public SocialAdapter(Context context, Handler handler)
    {
        super(context);
        this.handler = handler;
    }

    @Override
    protected View getView(View view, SocialRow row, int position)
    {
        if (view == null)
            view = inflate.inflate(R.layout.twitter_row, null);
        format.formatTextView(view, R.id.twitter_item_name, "@" + row.item.user);
        format.formatTextView(view, R.id.twitter_item_date, row.item.time);
        format.formatTextView(view, R.id.twitter_item_text, row.item.content);
        ImageView thumb = (ImageView) view.findViewById(R.id.social_item_thumb);
        // Cleared first because views are reused: without this, a recycled row would keep the
        // previous post's image while the new one loads, or when the post has none.
        thumb.setImageBitmap(null);
        if (row.item.imageUrl != null)
            ThumbnailCache.retreiveImage(handler, row.item.imageUrl, new ImageCacheSetter(thumb), thumb);
        return view;
    }
}
