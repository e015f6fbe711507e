package com.belravel.nba.mobile.statistics.player.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * One block of the player card's stats: its heading and its Stat values.
 */
public class PlayerCardStat
{
	public String heading;
	/**
	 * Starts empty, so a block without Stat children keeps an empty list; stats keep feed order.
	 */
	public ArrayList<PlayerCardStatItem> stats = new ArrayList<>();

	public PlayerCardStat(Node node) {
		heading = node.getAttributeWithName("Heading");
		for (Node stat : node.getChildrenWithName("Stat"))
			stats.add(new PlayerCardStatItem(stat));
	}
}
