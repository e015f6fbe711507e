/*
 * Reads one team of the shot tracker feed: its name, tricode and four breakdowns, its players
 * keyed by id in feed order, and its shots. Each shot is tagged with the team side passed in. The
 * stats texts stay null until setStatsForFilters sets them, and ShotTrackerTable reads them for
 * the team's row.
 */
package com.belravel.nba.mobile.gamestats.shottracker.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One team of the shot tracker: its players by id (feed order), its shots, the team's own
 * breakdowns, and the made/attempted texts of the current filter.
 */
public class ShotTrackerTeam extends LinkedHashMap<String, ShotTrackerPlayer> {

	private static final long serialVersionUID = -1193512050916602917L;

	public enum Team {HOME, AWAY}

	public String name;
	public String triCode;
	/**
	 * Filled in the constructor in feed order. Each shot's team is the side this object was built
	 * with, not a value read from the shot's node.
	 */
	public ArrayList<ShotTrackerShot> shots;
	public ShotBreakdown freeThrowBreakdown;
	public ShotBreakdown paintBreakdown;
	public ShotBreakdown twoBreakdown;
	public ShotBreakdown threeBreakdown;

	public String freeThrowStats;
	public String paintStats;
	public String threeStats;

	public ShotTrackerTeam(Node node, Team team) {
		name = node.getAttributeWithName("Name");
		triCode = node.getAttributeWithName("TriCode");
		freeThrowBreakdown = new ShotBreakdown(node.getChildWithName("FreeThrow"));
		paintBreakdown = new ShotBreakdown(node.getChildWithName("Paint"));
		twoBreakdown = new ShotBreakdown(node.getChildWithName("Two"));
		threeBreakdown = new ShotBreakdown(node.getChildWithName("Three"));
		for (Node player : node.getChildrenWithName("Player")) {
			ShotTrackerPlayer p = new ShotTrackerPlayer(player);
			// A repeated id replaces the earlier player but keeps the first one's place in
			// iteration order, as LinkedHashMap does.
			put(p.id, p);
		}
		// Sized to the Shot count, so adding the shots never grows the list.
		shots = new ArrayList<>(node.countChildrenWithName("Shot"));
		for (Node shot : node.getChildrenWithName("Shot"))
			shots.add(new ShotTrackerShot(shot, team));
	}

	public void setStatsForFilters(String freeThrow, String paint, String three) {
		freeThrowStats = freeThrow;
		paintStats = paint;
		threeStats = three;
	}
}
