package com.valtetro.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valtetro.android.R;
import com.valtetro.android.data.Item;

import java.util.ArrayList;

/**
 * The spirits of the drink builder's gallery, one bottle image each.
 */
public class AlcoholAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<Item> mItems;

    public AlcoholAdapter(Context context, ArrayList<Item> items) {
        mContext = context;
        mItems = items != null ? items : new ArrayList<Item>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.alcohol_bottle_size);
        image.setLayoutParams(new Gallery.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Item item = getItem(position);
        MImageLoader.displayIconForItem(mContext, image, item, R.drawable.blank_bottle_yellow);
        return image;
    }
}
