/*
 * Holds one recent game's stats: the node is first passed to StatsGroups, then the game id,
 * opponent, date and home flag are read from the node's attributes.
 */
package com.belravel.nba.mobile.statistics.player.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

public class PlayerRecentGameStats extends StatsGroups
{
	private static final long serialVersionUID = 8414054797755049824L;
	private static final String ATTR_DATE = "Date";
	private static final String ATTR_OPPONENT = "Opponent";
	private static final String ATTR_HOME = "Home";
	private static final String ATTR_ID = "Id";

	public String opponent;
	public String game_id;
	public String date;
	public boolean is_home;

	public PlayerRecentGameStats(Node node) {
		super(node);
		game_id = node.getAttributeWithName(ATTR_ID);
		opponent = node.getAttributeWithName(ATTR_OPPONENT);
		date = node.getAttributeWithName(ATTR_DATE);
		// The home flag is read through Node's boolean attribute helper.
		is_home = node.getBooleanAttributeWithName(ATTR_HOME);
	}
	
}
