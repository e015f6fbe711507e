/*
 * Builds each events-list row from an EventRow, reusing the recycled view when one is given. Only
 * EVENT rows show an image: a bitmap already in the cache is set at once, otherwise a download is
 * started through ImageCache with the handler and listener passed to the constructor, and the
 * image reaches the row later through that listener.
 */
package com.belravel.nba.mobile.calendar.events;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.nba.mobileapp.R;

/**
 * Rows of the events list: title, date and time, and the event's image once the image cache has it.
 */
public class EventsListAdapter extends ArrayListAdapter<EventRow> {
    private final Context appContext;
    private final Handler handler;
    private final ImageCache.ImageCacheListener listener;

    public EventsListAdapter(Context context, Handler handler, ImageCache.ImageCacheListener listener) {
        super(context);
        this.appContext = context;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    protected View getView(View convertView, EventRow item, int position) {
        View view = convertView != null ? convertView : LayoutInflater.from(appContext).inflate(R.layout.events_list_row, null);
        ((TextView) view.findViewById(R.id.events_list_row_title)).setText(item.event.title);
        ((TextView) view.findViewById(R.id.events_list_row_date)).setText(item.event.date_formatted + "  " + item.event.time_formatted);
        ImageView image = (ImageView) view.findViewById(R.id.events_list_row_image);
        // A recycled view may still hold another row's bitmap, so it is cleared first; otherwise
        // an EVENT row waiting on its download would show the wrong image.
        image.setImageBitmap(null);
        // SIMPLE_EVENT and GAME rows hide the image as GONE, so it takes no space in the row.
        image.setVisibility(item.type == EventRow.Type.EVENT ? View.VISIBLE : View.GONE);
        if (item.type == EventRow.Type.EVENT) {
            Bitmap cached = ImageCache.cachedImageForUrl(item.event.image_url);
            if (cached != null) {
                image.setImageBitmap(cached);
            } else {
                // The row item goes along with the request; no bitmap is set here, so this row
                // stays blank until the listener acts.
                ImageCache.retreiveImage(handler, item.event.image_url, listener, item);
            }
        }
        return view;
    }
}
