package com.belravel.nba.mobile.gamestats.shottracker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerPlayer;

/**
 * The shooting table under the court: a header row, then the away team, the home team and, when a
 * player is picked, that player, each with the free throw, paint and three-point figures of the
 * current filter.
 */
public class ShotTrackerTable extends LinearLayout {

	public ShotTrackerTable(Context context) {
		this(context, null);
	}

	public ShotTrackerTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setData(ShotTrackerData data, ShotTrackerPlayer player) {
		// The table is rebuilt on every call, so nothing is left over from the last filter or
		// player.
		removeAllViews();
		// The empty first cell heads the name column.
		addRow("", "FT", "PAINT", "3PT");
		addRow(data.awayTeam.triCode, data.awayTeam.freeThrowStats, data.awayTeam.paintStats, data.awayTeam.threeStats);
		addRow(data.homeTeam.triCode, data.homeTeam.freeThrowStats, data.homeTeam.paintStats, data.homeTeam.threeStats);
		// The player row exists only while a player is picked.
		if (player != null)
			addRow(player.name, player.freeThrowStats, player.paintStats, player.threeStats);
	}

	private void addRow(String... cells) {
		LinearLayout row = new LinearLayout(getContext());
		for (String cell : cells) {
			TextView view = new TextView(getContext());
			view.setText(cell);
			view.setGravity(Gravity.CENTER);
			// Zero width with equal weight gives equal columns. Every row has four cells, so the
			// columns line up.
			row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(row);
	}
}
