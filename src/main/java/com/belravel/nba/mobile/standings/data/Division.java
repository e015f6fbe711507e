package com.belravel.nba.mobile.standings.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A division's standings table: its own StatsGroup child is the table header, its Standing children the team rows in feed
 * order; a divider goes under the team ranked DividerIndex (-1 for none).
 */
public class Division extends StatsGroups {

	private static final long serialVersionUID = 7720190733612540935L;

	public String heading;
	public int dividerIndex;
	public ArrayList<Standing> teams;

	public Division(Node node) {
		super(node);
		heading = node.getAttributeWithName("Heading");
		// Defaults to -1 when DividerIndex is absent, the value StandingsStatsTable treats as no
		// divider.
		dividerIndex = node.getIntAttributeWithName("DividerIndex", -1);
		// Presized to the Standing count; rows keep feed order.
		teams = new ArrayList<Standing>(node.countChildrenWithName("Standing"));
		for (Node standing : node.getChildrenWithName("Standing"))
			teams.add(new Standing(standing));
	}
}
