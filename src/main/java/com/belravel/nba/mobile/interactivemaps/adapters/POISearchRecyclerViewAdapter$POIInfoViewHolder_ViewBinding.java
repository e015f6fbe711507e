/*
 * ButterKnife-style binding for a search-result row holder. The constructor looks up five views in
 * the row layout by id and stores them in the holder's fields; unbind clears those same fields and
 * drops the holder reference. It runs on the UI thread before any of those fields are read, and a
 * second unbind call fails with IllegalStateException.
 */
package com.belravel.nba.mobile.interactivemaps.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class POISearchRecyclerViewAdapter$POIInfoViewHolder_ViewBinding<T extends POISearchRecyclerViewAdapter.POIInfoViewHolder> implements Unbinder {
  /**
   * This is the holder whose fields get filled. unbind sets it to null, which is how a repeated
   * unbind is detected.
   */
  protected T target;

  @UiThread
  public POISearchRecyclerViewAdapter$POIInfoViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the stated class.
    // The quoted field name only appears in that error message.
    target.poiInfoContainer = Utils.findRequiredViewAsType(source, R.id.interactive_maps_search_recycler_view_linear_layout, "field 'poiInfoContainer'", LinearLayout.class);
    target.poiName = Utils.findRequiredViewAsType(source, R.id.interactive_maps_search_recycler_view_poi_name, "field 'poiName'", TextView.class);
    target.poiSubtitle = Utils.findRequiredViewAsType(source, R.id.interactive_maps_search_recycler_view_poi_subtitle, "field 'poiSubtitle'", TextView.class);
    target.poiLocation = Utils.findRequiredViewAsType(source, R.id.interactive_maps_search_recycler_view_poi_location, "field 'poiLocation'", TextView.class);
    target.poiLevel = Utils.findRequiredViewAsType(source, R.id.interactive_maps_search_recycler_view_poi_level, "field 'poiLevel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.poiInfoContainer = null;
    target.poiName = null;
    target.poiSubtitle = null;
    target.poiLocation = null;
    target.poiLevel = null;

    this.target = null;
  }
}
