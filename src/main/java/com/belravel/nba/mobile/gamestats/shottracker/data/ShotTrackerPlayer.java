/*
 * Holds one shooter read from a Player node: the id, the name, and four ShotBreakdown values read
 * from the FreeThrow, Paint, Two and Three children. The three stats texts stay null until
 * setStatsForFilters fills them, and ShotTrackerTable shows them in the picked player's row.
 */
package com.belravel.nba.mobile.gamestats.shottracker.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * A shooter with the breakdown of his shots, and the made/attempted texts of the current filter.
 */
public class ShotTrackerPlayer implements Serializable {

	private static final long serialVersionUID = 8816394250195473290L;

	public String id;
	public String name;
	public ShotBreakdown freeThrowBreakdown;
	public ShotBreakdown paintBreakdown;
	public ShotBreakdown twoBreakdown;
	public ShotBreakdown threeBreakdown;

	/**
	 * These texts cover free throws, paint and threes only; twoBreakdown has no matching text.
	 */
	public String freeThrowStats;
	public String paintStats;
	public String threeStats;

	public ShotTrackerPlayer(Node node) {
		id = node.getAttributeWithName("Id");
		name = node.getAttributeWithName("Name");
		freeThrowBreakdown = new ShotBreakdown(node.getChildWithName("FreeThrow"));
		paintBreakdown = new ShotBreakdown(node.getChildWithName("Paint"));
		twoBreakdown = new ShotBreakdown(node.getChildWithName("Two"));
		threeBreakdown = new ShotBreakdown(node.getChildWithName("Three"));
	}

	public void setStatsForFilters(String freeThrow, String paint, String three) {
		freeThrowStats = freeThrow;
		paintStats = paint;
		threeStats = three;
	}
}
