/*
 * Renders InjuryRow items into four row layouts, choosing each layout from the row's Type. It uses
 * one view type per enum constant so that recycled views always match their row. Only player rows
 * are clickable. A static helper maps a practice status to its icon drawable.
 */
package com.belravel.nba.mobile.injury;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.nba.mobileapp.R;

public class InjuryAdapter extends ArrayListAdapter<InjuryRow>
{
	public InjuryAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewTypeCount()
	{
		return InjuryRow.Type.values().length;
	}
	
	@Override
	public int getItemViewType(InjuryRow row){
		// The ordinal runs from 0 to 3, within the count that getViewTypeCount returns, so a
		// recycled view always comes from a row of the same type.
		return row.type.ordinal();
	}

	@Override
	public boolean isEnabled(InjuryRow i)
	{
		// Headers, the updated line and the no-players placeholder are shown but cannot be
		// selected or clicked.
		switch(i.type){
        case PLAYER:
            return true;
		case HEADER:
		case UPDATED:
		case NO_PLAYERS:
			return false;
		}
		return false;
	}

	@Override
	public View getView(View view, InjuryRow row, int pos)
	{
		switch (row.type){
		case PLAYER:
			return getPlayerView(view,row);
		case HEADER:
			return getHeaderView(view,row);
		case UPDATED:
			return getUpdatedView(view,row);
		case NO_PLAYERS:
			return getNoPlayersView(view,row);
		}
		return view;
	}

	private View getHeaderView(View view, InjuryRow row)
	{
		if(view == null){
			// Inflation happens only when no recycled view is passed in. Otherwise the recycled
			// view is rebound with this row's team name.
			view = inflate.inflate(R.layout.injury_row_header, null);
		}
		format.formatTextView(view, R.id.injury_team, row.team.name);
		return view;
	}

	private View getPlayerView(View view, InjuryRow row)
	{
		if(view == null){
			view = inflate.inflate(R.layout.injury_row_player, null);
		}
		format.formatTextView(view, R.id.injury_player_injury, row.player.injury);
		TextView v = ((TextView)view.findViewById(R.id.injury_player_name));
		// The number is shown plain, followed by two spaces and the bold name. For example, number
		// "23" and name "Smith" display as 23 followed by Smith in bold.
		v.setText(Html.fromHtml(row.player.number + "  <b>" + row.player.name + "</b>"));
		format.formatTextView(view, R.id.injury_status_week, row.player.week_status);
		
		return view;
	}
	
	/**
	 * Maps NONE, LIMITED, FULL and UNKNOWN to the none, partial, full and pending practice icons.
	 * The final return covers any value that falls outside the switch.
	 */
	public static int iconForParticipation(InjuryPlayer.PracticeStatus s){
		switch (s){
		case NONE: return R.drawable.icon_injury_practice_none;
		case LIMITED: return R.drawable.icon_injury_practice_partial;
		case FULL: return R.drawable.icon_injury_practice_full;
		case UNKNOWN: return R.drawable.icon_injury_practice_pending;
		}
		return R.drawable.icon_injury_practice_partial;
	}

	private View getNoPlayersView(View view, InjuryRow row)
	{
		if(view == null){
			// The placeholder layout has no data to bind, so a recycled view is returned as it is.
			view = inflate.inflate(R.layout.injury_row_no_injuries, null);
		}
		return view;
	}

	private View getUpdatedView(View view, InjuryRow row)
	{
		if(view == null){
			view = inflate.inflate(R.layout.injury_row_updated, null);
		}
		format.formatTextView(view, R.id.injury_activity_list_item_updated_updated, row.updated_text);
		return view;
	}
}
