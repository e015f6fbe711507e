package com.belravel.nba.mobile.home;

import android.support.v7.widget.GridLayoutManager;

/**
 * custom spanSizeLookup for the home screen. Makes the header (first item) take up full width.
 */
public class CardSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final int mTotalColumns;

    /**
     * totalColumns should match the GridLayoutManager span count, or the header will not fill the
     * row.
     */
    public CardSpanSizeLookup(int totalColumns) {
        mTotalColumns = totalColumns;
    }

    @Override
    public int getSpanSize(int position) {
        // Position 0 spans every column and all other items take one column. Example: with 3
        // columns, the items after the header sit three to a row.
        if (position == 0)
            return mTotalColumns;
        else
            return 1;
    }
}
