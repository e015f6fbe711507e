package com.belravel.nba.mobile.schedule.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A headed group of games (a month, the preseason, ...), games in feed order.
 */
public class GameSection extends ArrayList<ScheduleGame> {

	/**
	 * Fixed so a serialized section stays readable while its fields stay compatible.
	 */
	private static final long serialVersionUID = -1842711730912442307L;

	private static final String NODE_GAME = "Game";

	public String heading;

	public GameSection(Node node) {
		// Pre-sized to the number of Game children, so the adds never grow the list.
		super(node.countChildrenWithName(NODE_GAME));
		heading = node.getAttributeWithName("Heading");
		for (Node game : node.getChildrenWithName(NODE_GAME))
			add(new ScheduleGame(game));
	}
}
