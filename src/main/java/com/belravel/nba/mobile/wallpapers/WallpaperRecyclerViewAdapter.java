/*
 * Feeds the wallpaper list to a RecyclerView: it inflates a row layout for each new holder, binds
 * the item at each position, reports each item's id as its stable id and cleans up a holder when
 * the list recycles it. The list and the click target are supplied from outside through setItems()
 * and setOnClickListener().
 */
package com.belravel.nba.mobile.wallpapers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.List;

class WallpaperRecyclerViewAdapter extends RecyclerView.Adapter<Bindable<Downloadable>>
{
    public static final String TAG = WallpaperRecyclerViewAdapter.class.getSimpleName();
    private List<Downloadable> items = new ArrayList<>();
    private WallpaperActivity mOnClickListener;

    @Override
    public Bindable<Downloadable> onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wallpaper_item, viewGroup, false);
        // The holder receives whatever listener is set at this moment, which is null if
        // setOnClickListener() has not run yet.
        return new DownloadableViewHolder(v, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(Bindable<Downloadable> viewHolder, int position)
    {
        viewHolder.bind(items.get(position));
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are stored as strings: an id of "42" gives 42, and one that is not a whole number
        // makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(items.get(position).id);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public void setItems(List<Downloadable> items)
    {
        // The list is kept by reference, not copied, so the caller must call
        // notifyDataSetChanged() after setting or changing it, as populate() does.
        this.items = items;
    }

    @Override
    public void onViewRecycled(Bindable<Downloadable> holder)
    {
        // Cancels the holder's image load and stops its spinner before the row is reused.
        holder.cleanup();
    }

    public void setOnClickListener(WallpaperActivity wallpaperActivity)
    {
        mOnClickListener = wallpaperActivity;
    }
}
