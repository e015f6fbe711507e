/*
 * Loads the box score for one hockey game and tells the listener once it has arrived. initLoaders
 * builds a DataSupportLoader that uses this card's id and the box-score loading path, and hands it
 * the league parameter. dispatchLoaders starts the load. Its callback parses the XML into
 * boxScoreData, sets boxLoaded and notifies the listener once allLoaded holds. refresh clears the
 * flag before dispatching again, so allLoaded stays false until the new data arrives.
 */
package com.belravel.nba.mobile.gamestats.hockey;

import android.app.Application;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobileapp.R;

public class HockeyStatsCardData extends GameStatsCardData {
	private DataSupportLoader boxScoreLoader;

	/**
	 * The type id handed to the box-score loader.
	 */
	private int LOADING_TYPE_BOX = 1;

	private boolean boxLoaded;

	public HockeyStatsCardData(String id, Application application, GameStatsCache.GameStatsListener listener, String leagueCode) {
		// A null league code defaults to "NHL".
		super(id, application, listener, leagueCode == null ? "NHL" : leagueCode);
	}

	@Override
	protected void initLoaders() {
        // loader for boxscore data
        boxScoreLoader = new DataSupportLoader(LOADING_TYPE_BOX, application) {
            @Override
            protected String getLoadingId() {
                return HockeyStatsCardData.this.id;
            }

            @Override
            protected int getLoadingPath() {
                return R.string.LOADING_PATH_GAMESTATS_BOXSCORE;
            }
        };
        boxScoreLoader.setLeagueParam(leagueParam);
	}

	@Override
	protected void dispatchLoaders() {
		// get hockey boxscore
		boxScoreLoader.dispatchLoad(new DataSupportLoader.LoadFunctionWrapper() {
			@Override
			public void loadCallback(Node xmlNode) {
				boxScoreData = new BoxScoreData(xmlNode, id);
				boxLoaded = true;
				// The box score is the only load awaited, so this check passes as soon as the flag
				// above is set.
				if (allLoaded())
					listener.onGameStatsLoaded(id, HockeyStatsCardData.this);
			}

			@Override
			public void loadJSONCallback(String jsonString) {
			}

			@Override
			public void populateCallback() {
			}
		}, false);
	}

	@Override
	public boolean allLoaded() {
		return boxLoaded;
	}

	@Override
	public void refresh() {
		boxLoaded = false;
		dispatchLoaders();
	}
}
