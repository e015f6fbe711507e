package com.belravel.nba.mobile.gamestats.leaders;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The team leaders of a player card: one Leader node each.
 */
public class TeamLeadersData
{
	public ArrayList<Leader> leaders = new ArrayList<Leader>();

	public TeamLeadersData(Node node)
	{
		// The leaders keep the feed's order. With no Leader children the list is empty, never
		// null.
		for (Node n : node.getChildrenWithName("Leader"))
			leaders.add(new Leader(n));
	}
}
