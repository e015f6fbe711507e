/*
 * Background task that, for each Item passed to execute, asks MImageLoader to load the item's
 * first image and its mixer icon URL, skipping either one when it is absent or empty. Nothing is
 * delivered back to the UI thread; the task returns null once every item has been processed.
 */
package com.valtetro.android;

import android.content.Context;
import android.os.AsyncTask;

import com.valtetro.android.data.ItemImageDescriptor;
import com.valtetro.android.data.Item;
import com.valtetro.android.widget.MImageLoader;

public class BackgroundImageDownloader extends AsyncTask<Item, Void, Void> {

    private final Context mContext;

    public BackgroundImageDownloader(Context context) {
        mContext = context;
    }


    @Override
    protected Void doInBackground(Item... items) {

        for (Item item : items) {

            // Load item image
            if (item.getImages() != null && item.getImages().size() > 0 && ((ItemImageDescriptor) item.getImages().get(0)).getImage().length() > 0) {
                MImageLoader.loadImage(mContext, ((ItemImageDescriptor) item.getImages().get(0)).getImage(), 0);
            }

            // Load item `mixer_icon_url`
            if (item.getMixer_icon_url() != null && item.getMixer_icon_url().length() > 0) {
                MImageLoader.loadImage(mContext, item.getMixer_icon_url(), 0);
            }
        }

        return null;
    }
}
