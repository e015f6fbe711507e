package com.belravel.nba.mobile.statistics.team.data;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.scores.Team;

import java.util.ArrayList;

/**
 * The Team children of a team list node, in order; a list grouped in Division children (as the
 * teams config may be) gives their teams division by division.
 */
public class TeamListData extends ArrayList<Team> {

	private static final long serialVersionUID = 1286018813367306520L;

	public TeamListData(Node node) {
		// Sized for the direct Team children only; teams added from Division children grow the
		// list past it.
		super(node.countChildrenWithName("Team"));
		for (Node team : node.getChildrenWithName("Team"))
			add(new Team(team));
		// Division teams come after any direct Team children, and nested divisions are flattened
		// by the recursion.
		for (Node division : node.getChildrenWithName("Division"))
			addAll(new TeamListData(division));
	}
}
