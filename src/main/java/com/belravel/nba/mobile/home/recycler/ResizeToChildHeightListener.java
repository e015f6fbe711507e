/*
 * Fits a ViewPager's height to the height its adapter reports for the page shown, through the
 * adapter's ChildHeightListener callback.
 */
package com.belravel.nba.mobile.home.recycler;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.belravel.nba.mobile.home.cards.pager.ViewPagerAdapter;

/**
 * Sizes a card's pager to the height of the page it shows.
 */
class ResizeToChildHeightListener implements ViewPagerAdapter.ChildHeightListener
{
    private final ViewPager pager;

    ResizeToChildHeightListener(ViewPager pager)
    {
        this.pager = pager;
    }

    @Override
    public void notifyChildHeight(int height)
    {
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        // An equal height is skipped, which avoids a needless setLayoutParams and the relayout it
        // requests. A pager that has no layout params yet is left alone.
        if (params != null && params.height != height)
        {
            params.height = height;
            pager.setLayoutParams(params);
        }
    }
}
