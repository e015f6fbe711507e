package com.valtetro.android.fragments;

import com.valtetro.android.data.Item;
import com.valtetro.android.data.Venue;

import java.util.ArrayList;

 /**
 * Interface used by the items fragments in order to refresh the items
 * by the activity, whenever a new one occurs.
 */
public interface OnRefreshItemsListener {
    /**
     * Gets called by the host activity of the items fragments,
     * whenever a new Items or a new Venue is dispatched to the app.
     * @param venue - The Venue retrieved by the request.
     * @param items - The Items retrieved by the request.
     */
    public void onRefreshItems(Venue venue, ArrayList<Item> items);
}
