/*
 * Loads a football game's box score and drive feeds through two loaders and tells the listener
 * once both have arrived. initLoaders builds the loaders that dispatchLoaders starts, so it must
 * run first; each loader's XML callback parses its data, sets its flag and calls loaded, which
 * notifies only when allLoaded sees both flags.
 */
package com.belravel.nba.mobile.gamestats.football;

import android.app.Application;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.drive.data.DriveStatsData;
import com.belravel.nba.mobileapp.R;

/**
 * Football game stats for the home cards: box score and drives, told to the listener when both
 * have loaded.
 */
public class FootballStatsCardData extends GameStatsCardData {
	public DriveStatsData driveStatsData;

	private DataSupportLoader boxScoreLoader, driveLoader;
	private boolean boxLoaded, driveLoaded;

	public FootballStatsCardData(String id, Application application, GameStatsCache.GameStatsListener listener) {
		super(id, application, listener, "NFL");
	}

	/**
	 * Each loader reports this card's id and the given path, and carries the base class's league
	 * parameter.
	 */
	private DataSupportLoader loader(final int path) {
		DataSupportLoader loader = new DataSupportLoader(path, application) {
			@Override
			protected String getLoadingId() { return FootballStatsCardData.this.id; }

			@Override
			protected int getLoadingPath() { return path; }
		};
		loader.setLeagueParam(leagueParam);
		return loader;
	}

	@Override
	protected void initLoaders() {
		boxScoreLoader = loader(R.string.LOADING_PATH_GAMESTATS_BOXSCORE);
		driveLoader = loader(R.string.LOADING_PATH_GAMESTATS_DRIVE_INFO);
	}

	/**
	 * Leaves the JSON and populate callbacks empty, so only loadCallback does work.
	 */
	private abstract class Wrapper extends DataSupportLoader.LoadFunctionWrapper {
		@Override
		public void loadJSONCallback(String jsonString) {}

		@Override
		public void populateCallback() {}
	}

	/**
	 * Synchronized on this card, so the checks from the two callbacks run one at a time.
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
		driveLoader.dispatchLoad(new Wrapper() {
			@Override
			public void loadCallback(Node xmlNode) {
				driveStatsData = new DriveStatsData(xmlNode);
				driveLoaded = true;
				loaded();
			}
		}, false);
	}

	@Override
	public boolean allLoaded() { return boxLoaded && driveLoaded; }

	@Override
	public void refresh() {
		// Clearing both flags first makes the listener wait for both new loads; old data stays
		// readable until each callback replaces it.
		boxLoaded = driveLoaded = false;
		dispatchLoaders();
	}
}
