package com.belravel.nba.mobile.draft.results.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The picks of the home feed's Draft node, in feed order; a missing node gives no picks.
 */
public class HomeDraftData extends ArrayList<Pick>
{
	public HomeDraftData(Node node)
	{
		if (node == null)
			return;
		for (Node n : node.getChildrenWithName("Pick"))
			add(new Pick(n));
	}
}
