package com.belravel.nba.mobile.statistics.player.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A player's recent games table: the header of its StatsGroup child, the heading, and one row per
 * Game child.
 */
public class RecentGameStats extends StatsGroups
{
	private static final long serialVersionUID = -5230914370224766183L;

	public String heading;
	public ArrayList<PlayerRecentGameStats> games;

	public RecentGameStats(Node node) {
		super(node);
		heading = node.getAttributeWithName("Heading");
		// Presized to the number of Game children; games keep feed order, one table row each.
		games = new ArrayList<>(node.countChildrenWithName("Game"));
		for (Node game : node.getChildrenWithName("Game"))
			games.add(new PlayerRecentGameStats(game));
	}
}
