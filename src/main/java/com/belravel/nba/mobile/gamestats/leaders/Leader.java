/*
 * Reads a leader's attributes from its node and keeps each Stat child, in feed order, as an
 * abbreviation and short value.
 */
package com.belravel.nba.mobile.gamestats.leaders;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A team leader: the player's card details and leading stats (Stat nodes).
 */
public class Leader
{
	/**
	 * The constructor is package-private, so only Leader builds these from its Stat children.
	 */
	public static class Stat {
		public String statAbbreviation;
		public String statValueShort;

		Stat(Node node) {
			statAbbreviation = node.getAttributeWithName("StatAbbreviation");
			statValueShort = node.getAttributeWithName("StatValueShort");
		}
	}

	public String id;
	public String name;
	public String position;
	public String height;
	public String weight;
	public String imageUrl;
	public ArrayList<Stat> stats = new ArrayList<Stat>();

	public Leader(Node node)
	{
		id = node.getAttributeWithName("Id");
		name = node.getAttributeWithName("Name");
		position = node.getAttributeWithName("Position");
		height = node.getAttributeWithName("Height");
		weight = node.getAttributeWithName("Weight");
		imageUrl = node.getAttributeWithName("ImageUrl");
		// A leader with no Stat children keeps an empty list, never null.
		for (Node n : node.getChildrenWithName("Stat"))
			stats.add(new Stat(n));
	}
}
