package com.belravel.nba.mobile.gamestats.player.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

/**
 * One player's line in a game's player stats: id, name and number, and his stat groups.
 */
public class GamePlayerPlayer extends StatsGroups {

	private static final long serialVersionUID = -7401383327561407402L;

	public String id;
	public String name;
	public String number;

	public GamePlayerPlayer(Node node) {
		// The player's stat groups are read from the same node as the id, name and number.
		super(node);
		id = node.getAttributeWithName("Id");
		name = node.getAttributeWithName("Name");
		number = node.getAttributeWithName("Number");
	}
}
