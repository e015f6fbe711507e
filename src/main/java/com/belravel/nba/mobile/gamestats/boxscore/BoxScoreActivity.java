/*
 * Shows a game's box score. loadWithNode parses the node into BoxScoreData and takes the sport
 * from it; populate writes both team lines and the state line, then adds one LinearGraphStatView
 * per stat to the stats frame. populateViews must run before populate, since statsFrame is found
 * there. Each team's primary colour comes from its tricode and colours every graph row.
 */
package com.belravel.nba.mobile.gamestats.boxscore;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreStat;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreStatList;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobileapp.R;

/**
 * The left segment of a game's screens: both teams with their scores and the game state, then
 * each stats section's stats as graph rows in the teams' colours.
 */
public class BoxScoreActivity extends GameStatsActivity {

	private LinearLayout statsFrame;

	@Override
	protected GameStatsActivityType getType() {
		return GameStatsActivityType.BOX;
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.box_score_activity);
		statsFrame = (LinearLayout) findViewById(R.id.box_score_stats_frame);
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_GAMESTATS_BOXSCORE;
	}

	@Override
	protected void loadWithNode(Node n) {
		// Stored in fields inherited from GameStatsActivity, with the sport taken from the parsed
		// data.
		dataBoxScore = new BoxScoreData(n, gameId);
		sport = dataBoxScore.sport;
	}

	@Override
	protected void populate() {
		BoxScoreData data = dataBoxScore;
		((TextView) findViewById(R.id.box_score_away_team)).setText(data.awayTeam.name + "  " + data.awayTeam.score);
		((TextView) findViewById(R.id.box_score_home_team)).setText(data.homeTeam.name + "  " + data.homeTeam.score);
		((TextView) findViewById(R.id.box_score_state)).setText(data.box_state == BoxScoreData.BoxState.PREVIEW
				? data.date_formatted + " " + data.time_formatted : data.game_state);
		int awayColor = LogoFactory.primaryColorIntForTriCode(data.awayTeam.triCode);
		int homeColor = LogoFactory.primaryColorIntForTriCode(data.homeTeam.triCode);
		// Cleared first so a repeated populate replaces the rows instead of stacking them.
		statsFrame.removeAllViews();
		// Section headings are not shown; the stats of all sections follow one another in feed
		// order.
		for (BoxScoreStatList section : data.statsSections) {
			for (BoxScoreStat stat : section.stats) {
				LinearGraphStatView view = new LinearGraphStatView(this);
				view.setColors(awayColor, homeColor);
				view.setValue(stat, LinearGraphStatView.Type.BOX_SCORE);
				statsFrame.addView(view);
			}
		}
		// The title bar buttons are enabled only after the data is on screen.
		enableTitlebarButtons();
	}

	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_gs_box;
	}
}
