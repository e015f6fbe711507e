package com.belravel.nba.mobile.gamestats.icetracker.data;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData;

/**
 * A hockey game's shot chart: the shot tracker feed's form (teams, players, shots by period), read
 * as such so it travels where shot tracker data does.
 */
public class IcetrackerData extends ShotTrackerData {

	private static final long serialVersionUID = 1456624093327713470L;

	/**
	 * Adds nothing of its own; the node must have the shot tracker feed's structure, since the
	 * parent parses it.
	 */
	public IcetrackerData(Node node, String gameId) {
		super(node, gameId);
	}
}
