package com.belravel.nba.mobile.standings.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A competition's standings table (NRL): its own StatsGroup child is the table header, its Standing children the team rows in feed
 * order; a divider goes under the team ranked DividerIndex (-1 for none).
 */
public class Competition extends StatsGroups {

	private static final long serialVersionUID = -881622690183441023L;

	public String name;
	public int dividerIndex;
	public ArrayList<Standing> comp_teams;

	public Competition(Node node) {
		super(node);
		name = node.getAttributeWithName("Name");
		// Defaults to -1 when DividerIndex is absent, the value StandingsStatsTable treats as no
		// divider.
		dividerIndex = node.getIntAttributeWithName("DividerIndex", -1);
		// Presized to the number of Standing children; rows keep feed order.
		comp_teams = new ArrayList<Standing>(node.countChildrenWithName("Standing"));
		for (Node standing : node.getChildrenWithName("Standing"))
			comp_teams.add(new Standing(standing));
	}
}
