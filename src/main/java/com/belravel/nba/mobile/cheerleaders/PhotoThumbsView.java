/*
 * A RecyclerView that adds nothing of its own; the two constructors let it be built in code or
 * inflated from a layout.
 */
package com.belravel.nba.mobile.cheerleaders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A grid of photo thumbnails.
 */
public class PhotoThumbsView extends RecyclerView
{
    public PhotoThumbsView(Context context)
    {
        super(context);
    }

    public PhotoThumbsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
