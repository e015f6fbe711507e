package com.belravel.nba.mobile.ui;

import android.content.Context;
import android.widget.AdapterView;

/**
 * Makes the item click handling of a list for the screen that shows it.
 */
public interface OnItemClickFactory
{
    /**
     * Given the context of the screen showing the list.
     */
    AdapterView.OnItemClickListener createOnClickListener(Context context);
}
