package com.belravel.nba.mobile.gamestats.icetracker;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.fragment.ShotTrackerFragment;
import com.belravel.nba.mobile.gamestats.icetracker.data.IcetrackerData;
import com.belravel.nba.mobileapp.R;

/**
 * The ice tracker tab of a hockey game: the shot tracker tab on the ice tracker feed, as
 * IcetrackerActivity is to ShotTrackerActivity.
 */
public class IceTrackerFragment extends ShotTrackerFragment {

	public static Fragment newInstance(String gameId) {
		// The game id goes under ARG_GAME_ID, the same as the other game tabs.
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_GAME_ID, gameId);
		Fragment fragment = new IceTrackerFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void loadWithNode(int loader_id, Node node) {
		// IcetrackerData is a ShotTrackerData, so the parent's shot tracker display takes it as it
		// is.
		setData(new IcetrackerData(node, mGameId));
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_GAMESTATS_ICETRACKER;
	}
}
