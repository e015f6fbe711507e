/*
 * Supplies list rows for PlaysActivity, one view per PlayRow, chosen by the row's type: play,
 * header or stat box. View type ids are the Type ordinals, so recycled views are only handed back
 * to rows of the same type. Each getXView method inflates its layout only when no view is
 * recycled. Clickability is decided per row by isEnabled: outside CANNED mode, only plays that
 * have a replay are enabled.
 */
package com.belravel.nba.mobile.gamestats.drive.play;

import android.content.Context;
import android.view.View;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.nba.mobile.gamestats.drive.list.StatBox;
import com.belravel.nba.mobile.live.highlights.list.HighlightAdapter;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

public class PlaysActivityListAdapter extends ArrayListAdapter<PlayRow> {
// Constructor

    public PlaysActivityListAdapter(Context context) {
        super(context);
    }
    
    // Public class methods

    @Override
    public int getItemViewType(PlayRow item) {
        return item.type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Equals the number of Type values, so every ordinal returned by getItemViewType is in
        // range.
        return PlayRow.Type.values().length;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because isEnabled differs from row to row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
		// When Config.CANNED is set, no row is clickable.
		if (Config.CANNED) {
			return false;
		}
    	
        PlayRow row = (PlayRow)getItem(position);
        switch (row.type) {
            case StatBox:
            case Header:
                return false;
            case Play:
                // A play row is clickable only if it has a replay; stat box and header rows never
                // are.
                return row.play.has_replay;
            default:
                return false;
        }
    }
    
    // Protected class methods

    @Override
    protected View getView(View convertView, PlayRow item, int position) {
        switch (item.type) {
            case Play:
                return getPlayView(convertView, item);
            case Header:
                return getHeaderView(convertView, item);
            case StatBox:
                return getStatBoxView(convertView, item);
            default:
                // An unlisted type gets the recycled view back unchanged, which may be null.
                return convertView;
        }
    }
    
    // Private class methods

    private View getHeaderView(View convertView, PlayRow item) {
        // The header layout has no bound data, so a recycled view is returned as it is.
        if (convertView == null) { 	
            convertView = inflate.inflate(R.layout.plays_activity_list_title, null);
        }
        
        return convertView;
    }

    private View getStatBoxView(View convertView, PlayRow item) {
    	if (convertView == null) { 	
            convertView = inflate.inflate(R.layout.plays_activity_list_item_stat_box, null);
        }
    	
    	StatBox box = (StatBox)convertView.findViewById(R.id.plays_activity_stat_box);
    	
    	// The box carries no title; its four slots 0 to 3 hold yards, plays, time and first downs
    	// from the row's Stats.
    	box.setTitle(null);
    	
    	PlaysActivity.Stats s = item.stats;
        box.setStat(0, "YARDS", s.yards);
        box.setStat(1, "PLAYS", s.plays);
        box.setStat(2, "TIME", s.time);
        box.setStat(3, "FIRSTS", s.firsts);
        
        return convertView;
    }

    private View getPlayView(View convertView, PlayRow item) {
        if (convertView == null) { 	
            convertView = inflate.inflate(R.layout.plays_activity_list_item, null);
        }
        format.formatImageView(convertView, R.id.plays_activity_list_item_thumb, HighlightAdapter.iconForType(item.play.type));
        format.formatTextView(convertView, R.id.plays_activity_list_item_quarter, item.play.down);
        format.formatTextView(convertView, R.id.plays_activity_list_item_down, item.play.start);
        format.formatTextView(convertView, R.id.plays_activity_list_item_summary, item.play.description);
        format.formatTextView(convertView, R.id.plays_activity_list_item_time, item.play.time);
        
        // Each separator dot is hidden when the text beside it is null or empty, and shown
        // otherwise, because a recycled view may carry the other state.
        if (item.play.time == null || "".equals(item.play.time)) {
        	convertView.findViewById(R.id.plays_activity_list_item_time_dot).setVisibility(View.GONE);
        }
        else {
        	convertView.findViewById(R.id.plays_activity_list_item_time_dot).setVisibility(View.VISIBLE);
        }
        
        if (item.play.down == null || "".equals(item.play.down)) {
        	convertView.findViewById(R.id.plays_activity_list_item_down_dot).setVisibility(View.GONE);
        }
        else {
        	convertView.findViewById(R.id.plays_activity_list_item_down_dot).setVisibility(View.VISIBLE);
        }
        
        format.setViewVisibility(convertView, R.id.plays_activity_list_item_replays, item.play.has_replay ? View.VISIBLE : View.GONE);
        // The replay badge and the enabled state both follow has_replay.
        convertView.setEnabled(item.play.has_replay);
        return convertView;
    }
}
