package com.belravel.nba.mobile.gamestats.shottracker.data;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsData;

/**
 * Shot tracker feed of one game: both teams, whether overtime was played, which side is the app's
 * team, and, while the tracker is not available (a game not started), the text to show instead.
 */
public class ShotTrackerData extends GameStatsData {

	private static final long serialVersionUID = 6690532806331281407L;

	public ShotTrackerTeam homeTeam;
	public ShotTrackerTeam awayTeam;
	public ShotTrackerTeam.Team clientTeam;
	public boolean hasOT;
	public String unavailable;
	/**
	 * Private, and read only through isAvailable.
	 */
	private boolean available;

	public ShotTrackerData(Node node, String gameId) {
		super(gameId);
		// Each team is told its side, so its shots carry it.
		homeTeam = new ShotTrackerTeam(node.getChildWithName("HomeTeam"), ShotTrackerTeam.Team.HOME);
		awayTeam = new ShotTrackerTeam(node.getChildWithName("AwayTeam"), ShotTrackerTeam.Team.AWAY);
		// "A" marks the away team as the app's; anything else the home team.
		clientTeam = "A".equalsIgnoreCase(node.getTextForChild("ClientTeam")) ? ShotTrackerTeam.Team.AWAY : ShotTrackerTeam.Team.HOME;
		hasOT = node.getBooleanChildWithName("HasOT");
		available = node.getBooleanChildWithName("IsAvailable");
		// The unavailable text is read whether or not the tracker is available.
		unavailable = node.getTextForChild("Unavailable");
	}

	public boolean isAvailable() {
		return available;
	}
}
