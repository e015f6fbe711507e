package com.belravel.nba.mobile.gamestats.icetracker;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.icetracker.data.IcetrackerData;
import com.belravel.nba.mobile.gamestats.shottracker.ShotTrackerActivity;
import com.belravel.nba.mobileapp.R;

/**
 * The right segment of a hockey game's screens: the shot tracker screen on the ice tracker feed.
 */
public class IcetrackerActivity extends ShotTrackerActivity {

	@Override
	protected void loadWithNode(Node n) {
		dataIcetracker = new IcetrackerData(n, gameId);
		// Both fields refer to the same object, so code reading either one sees this load.
		dataTracker = dataIcetracker;
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_GAMESTATS_ICETRACKER;
	}
}
