/*
 * Backs a RecyclerView list of venue points of interest from a search. onCreateViewHolder inflates
 * a row layout, and ButterKnife binds its views into POIInfoViewHolder. onBindViewHolder fills
 * those views from the POI at that position. A tap on the row either sets the POI as the venue's
 * navigation start point or reports the POI to the listener. The listener has to be set through
 * setMyClickListener before rows are bound, because binding polygon rows and handling taps both
 * call it.
 */
package com.belravel.nba.mobile.interactivemaps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.nba.mobile.interactivemaps.ycVenueDataModels.YCVenue;
import com.belravel.nba.mobile.interactivemaps.ycVenueDataModels.YCVenuePOI;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.List;

public class POISearchRecyclerViewAdapter extends RecyclerView.Adapter<POISearchRecyclerViewAdapter.POIInfoViewHolder> {
    private Context context;
    /**
     * getItemCount and onBindViewHolder read this list. updateData swaps it for another list
     * without notifying the adapter.
     */
    private List <YCVenuePOI> venuePOIs;
    private SearchAndNavigationFromListListener listener;
    /**
     * This venue's navigation state decides what a row tap does.
     */
    private YCVenue venue;

    /**
     * Callbacks to the hosting screen: a plain item selection, a level name lookup from level ids
     * for polygon rows, and a request to start navigation once the venue start point has been set.
     */
    public interface SearchAndNavigationFromListListener {
        void onPOISearchListItemClicked (YCVenuePOI poiInfo);
        String getLevelName(ArrayList<String> levelId);
        void startNavigation();
    }

    public POISearchRecyclerViewAdapter (Context context, List<YCVenuePOI> venuePOIs, YCVenue venue){
        this.context = context;
        this.venuePOIs = venuePOIs;
        this.venue = venue;
    }

    public void setMyClickListener(SearchAndNavigationFromListListener listener){
        this.listener = listener;
    }

    @Override
    public POISearchRecyclerViewAdapter.POIInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.interactive_maps_poi_info, parent, false);
        POIInfoViewHolder holder = new POIInfoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(POIInfoViewHolder holder, final int position) {
        final YCVenuePOI ycVenuePOI = venuePOIs.get(position);
        // Polygon entries show subtitle and title together and a level name resolved by the
        // listener from their level ids; subtitle and location views are cleared so a recycled
        // row does not show text from an earlier non-polygon item.
        if (ycVenuePOI.getType().equals("Polygon")){
            holder.poiName.setText(ycVenuePOI.getSubtitle() + " " + ycVenuePOI.getTitle());
            holder.poiSubtitle.setText("");
            holder.poiLocation.setText("");
            holder.poiLevel.setText(listener.getLevelName(ycVenuePOI.getLevelIds()));
        } else {
            holder.poiName.setText(ycVenuePOI.getTitle());
            holder.poiSubtitle.setText(ycVenuePOI.getSubtitle());
            holder.poiLevel.setText(ycVenuePOI.getLevel());
            holder.poiLocation.setText(ycVenuePOI.getLocation());
        }

        // The navigation check runs on each tap, not at bind time. A row bound before navigation
        // was turned on still sets the start point if navigation is active when it is tapped.
        holder.poiInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (venue.isNavigationActive()){
                    venue.setStartPoint(ycVenuePOI);
                    listener.startNavigation();
                }
                else{
                    listener.onPOISearchListItemClicked(venuePOIs.get(position));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return venuePOIs.size();
    }

    /**
     * Only the list reference is replaced; the caller's list is held, not copied, and no notify
     * call is made here.
     */
    public void updateData(ArrayList<YCVenuePOI> poiList){
        this.venuePOIs = poiList;
    }

    public class POIInfoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.interactive_maps_search_recycler_view_linear_layout) LinearLayout poiInfoContainer;
        @BindView(R.id.interactive_maps_search_recycler_view_poi_name) TextView poiName;
        @BindView(R.id.interactive_maps_search_recycler_view_poi_subtitle) TextView poiSubtitle;
        @BindView(R.id.interactive_maps_search_recycler_view_poi_location) TextView poiLocation;
        @BindView(R.id.interactive_maps_search_recycler_view_poi_level) TextView poiLevel;

        public POIInfoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
