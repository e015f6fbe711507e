package com.belravel.nba.mobile.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A pager adapter over a list of ready-made views, one page each, in the order they are added.
 */
public class SimpleViewPagerAdapter extends PagerAdapter
{
    private final ArrayList<View> views = new ArrayList<View>();

    public void addView(View view)
    {
        views.add(view);
    }

    public void clearAllViews()
    {
        // After adding or clearing views, notifyDataSetChanged() must be called for the pager to
        // rebind.
        views.clear();
    }

    @Override
    public int getCount()
    {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = views.get(position);
        // A view can have only one parent; without this, adding a view still held by an old
        // container throws.
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Pages that are gone after a clear are dropped by the pager
        int index = views.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The page object is the view itself.
        return view == object;
    }
}
