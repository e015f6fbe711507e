package com.belravel.nba.mobile.statistics.player.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A player's season-by-season table: the header of its StatsGroup child, the heading, and one row
 * per Season child.
 */
public class PlayerStatSection extends StatsGroups
{
	private static final long serialVersionUID = 3914432808011226359L;

	public String heading;
	public ArrayList<PlayerSeasonStats> seasons;

	public PlayerStatSection(Node node) {
		super(node);
		heading = node.getAttributeWithName("Heading");
		// Presized to the number of Season children; seasons keep feed order, one table row each.
		seasons = new ArrayList<>(node.countChildrenWithName("Season"));
		for (Node season : node.getChildrenWithName("Season"))
			seasons.add(new PlayerSeasonStats(season));
	}
}
