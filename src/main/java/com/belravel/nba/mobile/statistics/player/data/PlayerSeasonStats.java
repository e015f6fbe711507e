/*
 * Holds one season's stats: the node is first passed to StatsGroups, then the year and team are
 * read from its attributes.
 */
package com.belravel.nba.mobile.statistics.player.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

public class PlayerSeasonStats extends StatsGroups
{
	private static final String ATTR_YEAR = "Year";
	private static final String ATTR_TEAM = "Team";
	private static final long serialVersionUID = -1970782261669617339L;
	public String year;
	public String team;

	public PlayerSeasonStats(Node node) {
			super(node);
			year = node.getAttributeWithName(ATTR_YEAR);
			team = node.getAttributeWithName(ATTR_TEAM);
	}
}
