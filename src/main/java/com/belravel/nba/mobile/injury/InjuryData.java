package com.belravel.nba.mobile.injury;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * Injury report feed: one Team element per team (a team report has one, a game report two) and the
 * Updated text shown under the list.
 */
public class InjuryData extends ArrayList<InjuryTeam> {

	private static final long serialVersionUID = -3512786070143117765L;

	public String updated;

	public InjuryData(Node node) {
		// Capacity is the Team count, so filling never grows the list.
		super(node.countChildrenWithName("Team"));
		updated = node.getTextForChild("Updated");
		// Teams keep feed order: one for a team report, two for a game report.
		for (Node team : node.getChildrenWithName("Team"))
			add(new InjuryTeam(team));
	}
}
