/*
 * Shows a college game's play-by-play as a plain text list. loadWithNode parses the feed into the
 * inherited playsData, and populate flattens its groups into one line per play.
 */
package com.belravel.nba.mobile.gamestats.plays;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.gamestats.plays.data.Play;
import com.belravel.nba.mobile.gamestats.plays.data.Plays;
import com.belravel.nba.mobile.gamestats.plays.data.PlaysData;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * The right segment of a college basketball game's screens: its plays in order (period, time and
 * what happened).
 */
public class NCAAPlayByPlayActivity extends GameStatsActivity {

	/**
	 * Set by populateViews. populate writes the adapter into it, so populate needs populateViews
	 * to have run first.
	 */
	private ListView list;

	@Override
	protected GameStatsActivityType getType() {
		return GameStatsActivityType.TRACKER;
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.list_loading_activity);
		list = (ListView) findViewById(R.id.list);
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_GAMESTATS_PLAYBYPLAY;
	}

	@Override
	protected void loadWithNode(Node n) {
		playsData = new PlaysData(n);
	}

	@Override
	protected void populate() {
		ArrayList<String> rows = new ArrayList<>();
		// Groups and their plays keep feed order, so lines read from the first period on. For
		// example, a play in period "1" at "11:42" with score "2-0" gives "1  11:42  <description>
		// 2-0".
		for (Plays plays : playsData)
			for (Play p : plays)
				rows.add(p.period + "  " + p.time + "  " + p.description + "  " + p.game_score);
		list.setAdapter(new ArrayAdapter<>(this, R.layout.settings_spinner_item, rows));
		enableTitlebarButtons();
	}
}
