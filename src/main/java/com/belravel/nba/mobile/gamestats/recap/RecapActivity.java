/*
 * Shows a finished hockey game's recap. loadWithNode parses the feed, with the inherited gameId,
 * into the inherited dataRecap. populate then copies its title and story into the story layout
 * that populateViews set, and enables the title bar buttons.
 */
package com.belravel.nba.mobile.gamestats.recap;

import android.widget.TextView;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobileapp.R;

/**
 * The left segment of a hockey game's screens once it is over: its recap story.
 */
public class RecapActivity extends GameStatsActivity {

	@Override
	protected GameStatsActivityType getType() {
		return GameStatsActivityType.RECAP;
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.game_story_activity);
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_GAMESTATS_RECAP;
	}

	@Override
	protected void loadWithNode(Node n) {
		dataRecap = new RecapData(n, gameId);
	}

	@Override
	protected void populate() {
		((TextView) findViewById(R.id.game_story_title)).setText(dataRecap.title);
		((TextView) findViewById(R.id.game_story_text)).setText(dataRecap.text);
		enableTitlebarButtons();
	}
}
