/*
 * Displays each entry of a PhotoData as a square thumbnail cell in a RecyclerView. It starts with
 * an empty PhotoData built from a blank Node, so it shows nothing until updateData hands it the
 * caller's list and the caller notifies a change. Every cell shares the one click listener, so the
 * caller must map the tapped view back to its position. Ad entries also receive the analytics keys
 * given to the constructor and start listening for scrolls.
 */
package com.belravel.nba.mobile.media.photos.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.photos.data.Photo;
import com.belravel.nba.mobile.media.photos.data.PhotoData;
import com.belravel.nba.mobile.media.photos.view.SquareImageView;
import com.belravel.nba.mobileapp.R;

public class PhotoThumbsAdapter extends RecyclerView.Adapter<PhotoThumbsAdapter.ViewHolder> {

    class ViewHolder extends RecyclerView.ViewHolder {

        SquareImageView thumbView;

        public ViewHolder(View itemView){
            super(itemView);
            thumbView = (SquareImageView) itemView.findViewById(R.id.photo_thumb_image_view);
            itemView.setOnClickListener(listener);
        }
    }

    private PhotoData data;
    private View.OnClickListener listener;
    private String major;
    private String minor;

    public PhotoThumbsAdapter(View.OnClickListener listener, String major, String minor) {
        this.data = new PhotoData(new Node());
        this.listener = listener;

        this.major = major;
        this.minor = minor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Photo data = this.data.get(position);
        // No image is loaded for a cell without an image view or a thumbnail URL.
        if(holder.thumbView != null && !TextUtils.isEmpty(data.thumbUrl)){
            Transformation resize = new Transformation(){

                @Override
                public Bitmap transform(Bitmap source) {
                    // Scales to the cell's current width while keeping the source's aspect ratio,
                    // so an 800x600 source in a 270-pixel cell becomes 270x202.
                    int desiredWidth = holder.thumbView.getWidth();
                    int desiredHeight = (int)(desiredWidth * ((double)source.getHeight() / (double)source.getWidth()));
                    // A very wide source or a zero width gives a height of 0, so the height falls
                    // back to the width.
                    if(desiredHeight == 0) desiredHeight = desiredWidth;

                    try {
                        Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
                        // Picasso expects a transformation to recycle its source whenever it
                        // returns a different bitmap.
                        if (result != source) {
                            // Same bitmap is returned if sizes are the same
                            source.recycle();
                        }
                        return result;
                    } catch(Exception e) {
                        return source;
                    }
                }

                @Override public String key() {
                    return "transformation " + "desiredWidth";
                }
            };
            Picasso.with(holder.thumbView.getContext()).load(data.thumbUrl).transform(resize).into(holder.thumbView);
            // Only ad cells get the analytics fields set and scroll listening started.
            if(data.isAd) {
                holder.thumbView.major = major;
                holder.thumbView.minor = minor;
                holder.thumbView.minorType = data.id;
                holder.thumbView.index = data.index;

                holder.thumbView.startListeningForScrolls();
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void updateData(PhotoData data){
        this.data = data;
    }
}
