/*
 * Reads one Pick node's attributes into public fields, all kept as strings except the clock flag,
 * so round, pick in round and overall number are shown as the feed gives them and never parsed.
 */
package com.belravel.nba.mobile.draft.results.data;

import com.belravel.common.android.xml.Node;

/**
 * One draft pick of the home draft card (a Pick node).
 */
public class Pick
{
	public String id;
	public String title;
	public String description;
	public String college;
	public String position;
	public String round;
	public String pick_in_round;
	public String overall;
	public String tricode;
	public String imageURL;
	/**
	 * Whether this pick shows the pick clock, read from ShowClock.
	 */
	public boolean showClock;

	public Pick(Node node)
	{
		id = node.getAttributeWithName("Id");
		title = node.getAttributeWithName("Title");
		description = node.getAttributeWithName("Description");
		college = node.getAttributeWithName("College");
		position = node.getAttributeWithName("Position");
		round = node.getAttributeWithName("Round");
		pick_in_round = node.getAttributeWithName("PickInRound");
		overall = node.getAttributeWithName("Overall");
		tricode = node.getAttributeWithName("Tricode");
		imageURL = node.getAttributeWithName("ImageUrl");
		showClock = node.getBooleanAttributeWithName("ShowClock");
	}
}
