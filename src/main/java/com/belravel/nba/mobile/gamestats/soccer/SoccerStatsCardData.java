/*
 * Loads the box score of one game for its home card through a single loader. initLoaders builds
 * the loader and gives it the league param. dispatchLoaders starts the load, and its XML callback
 * builds the box score, marks it loaded and tells the listener. refresh clears the flag before
 * loading again.
 */
package com.belravel.nba.mobile.gamestats.soccer;

import android.app.Application;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobileapp.R;

/**
 * Soccer game stats for the home cards: the box score only.
 */
public class SoccerStatsCardData extends GameStatsCardData {
	private DataSupportLoader boxScoreLoader;
	private boolean boxLoaded;

	public SoccerStatsCardData(String id, Application application, GameStatsCache.GameStatsListener listener) {
		super(id, application, listener, "MLS");
	}

	@Override
	protected void initLoaders() {
		boxScoreLoader = new DataSupportLoader(1, application) {
			@Override
			protected String getLoadingId() { return SoccerStatsCardData.this.id; }

			@Override
			protected int getLoadingPath() { return R.string.LOADING_PATH_GAMESTATS_BOXSCORE; }
		};
		// Set once here, so every later dispatch, including each refresh, asks for the same
		// league.
		boxScoreLoader.setLeagueParam(leagueParam);
	}

	@Override
	protected void dispatchLoaders() {
		boxScoreLoader.dispatchLoad(new DataSupportLoader.LoadFunctionWrapper() {
			@Override
			public void loadCallback(Node xmlNode) {
				boxScoreData = new BoxScoreData(xmlNode, id);
				// Set before the listener call, so allLoaded already answers true inside
				// onGameStatsLoaded.
				boxLoaded = true;
				listener.onGameStatsLoaded(id, SoccerStatsCardData.this);
			}

			@Override
			public void loadJSONCallback(String jsonString) {}

			@Override
			public void populateCallback() {}
		}, false);
	}

	@Override
	public boolean allLoaded() { return boxLoaded; }

	@Override
	public void refresh() {
		// Cleared first, so allLoaded reports false until the reload's callback runs, while the
		// earlier boxScoreData stays in place.
		boxLoaded = false;
		dispatchLoaders();
	}
}
