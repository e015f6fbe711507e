package com.belravel.nba.mobile.depth.data;

import com.belravel.common.android.xml.Node;

/**
 * Depth chart feed: the three units, and whether the feature is unavailable with the text to show
 * then.
 */
public class DepthChartData {

	public Team offense;
	public Team defense;
	public Team special;
	public boolean unavailable;
	public String unavailable_text;

	public DepthChartData(Node node) {
		offense = new Team(node.getChildWithName("Offense"));
		defense = new Team(node.getChildWithName("Defense"));
		special = new Team(node.getChildWithName("Special"));
		// All three units are parsed even when the feature is unavailable.
		unavailable = node.getBooleanChildWithName("Unavailable");
		unavailable_text = node.getTextForChild("UnavailableText");
	}
}
