/*
 * Shows a hockey game's preview. loadWithNode parses the feed, with the inherited gameId, into the
 * inherited dataPreview. populate then copies its title and story into the story layout that
 * populateViews set, and enables the title bar buttons.
 */
package com.belravel.nba.mobile.gamestats.preview;

import android.widget.TextView;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobileapp.R;

/**
 * The left segment of a hockey game's screens before the game: its preview story.
 */
public class PreviewActivity extends GameStatsActivity {

	@Override
	protected GameStatsActivityType getType() {
		return GameStatsActivityType.PREVIEW;
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.game_story_activity);
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_GAMESTATS_PREVIEW;
	}

	@Override
	protected void loadWithNode(Node n) {
		dataPreview = new PreviewData(n, gameId);
	}

	@Override
	protected void populate() {
		((TextView) findViewById(R.id.game_story_title)).setText(dataPreview.title);
		((TextView) findViewById(R.id.game_story_text)).setText(dataPreview.text);
		enableTitlebarButtons();
	}
}
