package com.belravel.nba.mobile.standings.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A conference's standings table: its own StatsGroup child is the table header, its Standing children the team rows in feed
 * order; a divider goes under the team ranked DividerIndex (-1 for none).
 */
public class Conference extends StatsGroups {

	private static final long serialVersionUID = -2717420975561102634L;

	public String name;
	public int dividerIndex;
	public ArrayList<Standing> conf_teams;

	public Conference(Node node) {
		super(node);
		name = node.getAttributeWithName("Name");
		// Defaults to -1 when DividerIndex is absent, the value StandingsStatsTable treats as no
		// divider.
		dividerIndex = node.getIntAttributeWithName("DividerIndex", -1);
		// Presized to the number of Standing children; rows keep feed order.
		conf_teams = new ArrayList<Standing>(node.countChildrenWithName("Standing"));
		for (Node standing : node.getChildrenWithName("Standing"))
			conf_teams.add(new Standing(standing));
	}
}
