/*
 * Loads three feeds for one basketball game (box score, game flow and shot tracker), each through
 * its own DataSupportLoader keyed by the game id with league "NBA". The superclass constructor
 * calls initLoaders and then dispatchLoaders, so the loaders exist before any load starts. Each
 * callback stores its parsed data, sets its flag and calls loaded, which tells the listener only
 * once all three flags are set. refresh clears the flags and dispatches again, so the listener is
 * told again when the new set completes.
 */
package com.belravel.nba.mobile.gamestats.basketball;

import android.app.Application;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData;
import com.belravel.nba.mobileapp.R;

/**
 * Basketball game stats for the home cards: box score, game flow and shot tracker, told to the
 * listener when all three have loaded.
 */
public class BasketballStatsCardData extends GameStatsCardData {
	public GameFlowData gameFlowData;
	public ShotTrackerData shotTrackerData;

	/**
	 * These are assigned during the superclass constructor, before this class's field initializers
	 * would run, so giving these fields initial values would overwrite the loaders and flags.
	 */
	private DataSupportLoader boxScoreLoader, flowLoader, trackerLoader;
	private boolean boxLoaded, flowLoaded, trackerLoaded;

	public BasketballStatsCardData(String id, Application application, GameStatsCache.GameStatsListener listener) {
		super(id, application, listener, "NBA");
	}

	/**
	 * The path resource is both the loader's constructor argument and what getLoadingPath returns;
	 * the id is read from this card each time.
	 */
	private DataSupportLoader loader(final int path) {
		DataSupportLoader loader = new DataSupportLoader(path, application) {
			@Override
			protected String getLoadingId() { return BasketballStatsCardData.this.id; }

			@Override
			protected int getLoadingPath() { return path; }
		};
		// The superclass sets leagueParam before it calls initLoaders, so "NBA" is already in
		// place here.
		loader.setLeagueParam(leagueParam);
		return loader;
	}

	@Override
	protected void initLoaders() {
		boxScoreLoader = loader(R.string.LOADING_PATH_GAMESTATS_BOXSCORE);
		flowLoader = loader(R.string.LOADING_PATH_GAMESTATS_FLOW);
		trackerLoader = loader(R.string.LOADING_PATH_GAMESTATS_TRACKER);
	}

	/**
	 * Supplies empty JSON and populate callbacks, so each load below overrides only loadCallback.
	 */
	private abstract class Wrapper extends DataSupportLoader.LoadFunctionWrapper {
		@Override
		public void loadJSONCallback(String jsonString) {}

		@Override
		public void populateCallback() {}
	}

	/**
	 * Synchronized on this card, so the check of the three flags runs for one callback at a time.
	 */
	private synchronized void loaded() {
		if (allLoaded())
			listener.onGameStatsLoaded(id, this);
	}

	@Override
	protected void dispatchLoaders() {
		boxScoreLoader.dispatchLoad(new Wrapper() {
			@Override
			public void loadCallback(Node xmlNode) {
				boxScoreData = new BoxScoreData(xmlNode, id);
				boxLoaded = true;
				loaded();
			}
		}, false);
		flowLoader.dispatchLoad(new Wrapper() {
			@Override
			public void loadCallback(Node xmlNode) {
				gameFlowData = new GameFlowData(xmlNode);
				flowLoaded = true;
				loaded();
			}
		}, false);
		trackerLoader.dispatchLoad(new Wrapper() {
			@Override
			public void loadCallback(Node xmlNode) {
				shotTrackerData = new ShotTrackerData(xmlNode, id);
				trackerLoaded = true;
				loaded();
			}
		}, false);
	}

	@Override
	public boolean allLoaded() { return boxLoaded && flowLoaded && trackerLoaded; }

	@Override
	public void refresh() {
		// Flags are cleared before the new dispatch so allLoaded stays false until all three feeds
		// reload; the previous data stays in the fields meanwhile, and a cache registration during
		// this time gets no immediate call.
		boxLoaded = flowLoaded = trackerLoaded = false;
		dispatchLoaders();
	}
}
