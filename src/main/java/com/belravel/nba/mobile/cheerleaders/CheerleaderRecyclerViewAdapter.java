/*
 * Binds each entry of CheerleaderRosterData to a grid cell holding its thumbnail and name, loading
 * images through Picasso. Tapping a cell starts PhotoSlideshowActivity with the whole roster, the
 * title, the tapped index and the roster gallery type as extras.
 */
package com.belravel.nba.mobile.cheerleaders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belravel.nba.mobile.cheerleaders.roster.CheerleaderRosterData;
import com.belravel.nba.mobile.media.photos.PhotoThumbsActivity;
import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * The roster grid: each cheerleader's thumbnail and name; a tap opens the roster as a slideshow
 * at that cheerleader.
 */
public class CheerleaderRecyclerViewAdapter extends RecyclerView.Adapter<CheerleaderRecyclerViewAdapter.ViewHolder>
{
    /**
     * Looks up the two views once per inflated cell, so binding does not search again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        final ImageView thumb;
        final TextView name;

        ViewHolder(View itemView)
        {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.cheerleader_thumb);
            name = (TextView) itemView.findViewById(R.id.cheerleader_name);
        }
    }

    private final Context context;
    private final CheerleaderRosterData data;

    public CheerleaderRecyclerViewAdapter(Context context, CheerleaderRosterData data)
    {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cheerleader_roster_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        holder.name.setText(data.get(position).name);
        // A null or empty URL takes the else branch.
        if (data.get(position).thumbUrl != null && data.get(position).thumbUrl.length() > 0)
            Picasso.with(context).load(data.get(position).thumbUrl).into(holder.thumb);
        else
        {
            // Cancelling first stops a load started for a recycled cell's previous entry from
            // landing after the image was cleared.
            Picasso.with(context).cancelRequest(holder.thumb);
            holder.thumb.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoSlideshowActivity.class);
                // The roster is copied into a new ArrayList for the extra; the slideshow opens at
                // the tapped position.
                intent.putExtra(PhotoSlideshowActivity.EXTRA_PHOTOS, new ArrayList<>(data));
                intent.putExtra(PhotoSlideshowActivity.EXTRA_TITLE, "CHEERLEADERS");
                intent.putExtra(PhotoSlideshowActivity.EXTRA_START_INDEX, position);
                intent.putExtra(PhotoSlideshowActivity.EXTRA_SLIDESHOW_TYPE, PhotoThumbsActivity.GalleryType.CHEER_ROSTER.toString());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // A null roster shows an empty grid.
        return data == null ? 0 : data.size();
    }
}
