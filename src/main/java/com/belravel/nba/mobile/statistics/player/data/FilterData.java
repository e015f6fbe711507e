package com.belravel.nba.mobile.statistics.player.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The filters offered over the player's stats (Filter children: a label and the value it selects),
 * in feed order; none when the feed has no Filters node.
 */
public class FilterData
{
	public static class Filter {
		public String label;
		public String value;

		public Filter(Node node) {
			label = node.getAttributeWithName("Label");
			value = node.getAttributeWithName("Value");
		}
	}

	/**
	 * Starts empty, so a node without Filter children gives an empty list, never null.
	 */
	public ArrayList<Filter> filters = new ArrayList<>();

	public FilterData(Node node) {
		for (Node filter : node.getChildrenWithName("Filter"))
			filters.add(new Filter(filter));
	}
}
