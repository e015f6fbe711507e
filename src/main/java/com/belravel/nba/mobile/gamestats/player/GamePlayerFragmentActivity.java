package com.belravel.nba.mobile.gamestats.player;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.ui.tablet.StatsGroupStatRow;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerData;
import com.belravel.nba.mobile.gamestats.player.fragment.StatsGroupView;
import com.belravel.nba.mobileapp.R;

/**
 * The centre segment of a game's screens: each team's player stats as a table sorted by a tap on a
 * column header.
 */
public class GamePlayerFragmentActivity extends GameStatsActivity {

	/** Set when the right segment of the switcher is the college basketball play-by-play. */
	public static final String EXTRA_IS_NCAA_BASKETBALL = "game player activity extra is ncaa basketball";

	private LinearLayout statsFrame;

	@Override
	protected GameStatsActivityType getType() {
		return GameStatsActivityType.PLAYER;
	}

	@Override
	protected void populateViews() {
		// This sets the content view and finds statsFrame, which populate depends on.
		setContentView(R.layout.team_statistics_activity);
		statsFrame = (LinearLayout) findViewById(R.id.stats_frame);
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_GAMESTATS_PLAYERS;
	}

	@Override
	protected void loadWithNode(Node n) {
		dataPlayer = new GamePlayerData(n, gameId);
	}

	@Override
	protected void populate() {
		// Clearing first keeps a repeated populate from duplicating every table.
		statsFrame.removeAllViews();
		for (GamePlayerData.Section section : dataPlayer.sections) {
			// Inflated against the frame but not attached, so it gets the frame's layout params.
			View header = inflate.inflate(R.layout.header_in_page, statsFrame, false);
			((TextView) header.findViewById(R.id.header_in_page_text)).setText(section.heading);
			statsFrame.addView(header);
			StatsGroupView view = new StatsGroupView(this);
			// The section supplies the column groups and its players supply the rows.
			view.setData(StatsGroupStatRow.StatType.NUMBER_POS, section, section.players, false, true);
			statsFrame.addView(view);
		}
		// The titlebar buttons are enabled only after every table is built.
		enableTitlebarButtons();
	}
}
