package com.belravel.nba.mobile.depth.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A field position: the id its icon reports, the short label on the icon, the name shown over the
 * player list, and its players in depth order.
 */
public class Position {

	public String id;
	public String label;
	public String name;
	public ArrayList<Player> players;

	public Position(Node node) {
		id = node.getAttributeWithName("Id");
		label = node.getAttributeWithName("Label");
		name = node.getAttributeWithName("Name");
		// Sized to the number of Player children. The first player is top of the depth chart.
		players = new ArrayList<Player>(node.countChildrenWithName("Player"));
		for (Node player : node.getChildrenWithName("Player"))
			players.add(new Player(player));
	}
}
