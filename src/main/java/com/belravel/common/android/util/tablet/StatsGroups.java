package com.belravel.common.android.util.tablet;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The StatsGroup children of a node (a header, a player, a team): the first one is the group shown.
 */
public class StatsGroups extends ArrayList<StatsGroup> {

	private static final long serialVersionUID = 6021394702255781167L;

	public StatsGroups(Node node) {
		super(node.countChildrenWithName("StatsGroup"));
		for (Node group : node.getChildrenWithName("StatsGroup"))
			add(new StatsGroup(group));
	}

	public StatsGroup getCurrentGroup() {
		// Throws IndexOutOfBoundsException when the node has no StatsGroup child.
		return get(0);
	}

	public int getPrimaryColumn() {
		// The primary column comes from the shown group only.
		return getCurrentGroup().primary;
	}
}
