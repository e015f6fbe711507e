/*
 * Binds each Garden366Day to a row that shows its date, text and thumbnail. A thumbnail already in
 * ThumbnailCache is shown at once. Otherwise a generic news icon is shown and a fetch is started,
 * with the result going to the listener.
 */
package com.belravel.nba.mobile.custom.msg.garden366;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.nba.mobile.media.MediaIconFactory;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class Garden366Adapter extends ArrayListAdapter<Garden366Day> {

    private ImageCache.ImageCacheListener listener;
    private Handler handler;
    private Context context;

    public Garden366Adapter(Context context, ArrayList<Garden366Day> list, Handler handler,
                            ImageCache.ImageCacheListener listener) {
        super(context, list);
        this.handler = handler;
        this.context = context;
        this.listener = listener;
    }

    /**
     * A new listener only affects fetches started after the call.
     */
    public void setImageCacheListener(ImageCache.ImageCacheListener listener) {
        this.listener = listener;
    }

    @Override
    protected View getView(View convertView, Garden366Day item, int position) {

        View view;
        // A recycled row view is reused as is. A new one is inflated without a parent.
        if (convertView == null)
            view = inflate.inflate(R.layout.garden_366_item, null);
        else
            view = convertView;

        format.formatTextView(view, R.id.g366_item_date, item.date);
        format.formatTextView(view, R.id.g366_item_text, item.text);
        if(ThumbnailCache.containsImageForUrl(item.imageUrl)){
            format.formatImageView(view, R.id.g366_item_image, ThumbnailCache.cachedImageForUrl(item.imageUrl));
        }
        else{
            format.formatImageView(view, R.id.g366_item_image, MediaIconFactory.getGenericBitmap(context, MediaItem.Type.NEWS));
            // The item goes in as the tag, so the listener can tell which day the image belongs
            // to.
            ThumbnailCache.retreiveImage(handler, item.imageUrl, listener, item);
        }

        // The tag is set on every bind and overwrites a recycled row's old day, so a late image
        // for that old day no longer finds this row.
        view.setTag(item.dayOfYear);

        return view;
    }
}
