/*
 * Reads each StatsSection child into a Section, which parses its stat columns through StatsGroups
 * and adds its heading and Player children as GamePlayerPlayer rows. Sections and players keep
 * feed order.
 */
package com.belravel.nba.mobile.gamestats.player.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsData;

import java.util.ArrayList;

/**
 * Player stats of one game: a headed table per StatsSection (usually one per team), each with its
 * column header and its players.
 */
public class GamePlayerData extends GameStatsData {

	private static final long serialVersionUID = 2980313770185611014L;

	public static class Section extends StatsGroups {
		private static final long serialVersionUID = 6608101183770264458L;

		public String heading;
		public ArrayList<GamePlayerPlayer> players;

		public Section(Node node) {
			super(node);
			heading = node.getAttributeWithName("Heading");
			// Sized to the count of Player children before adding them, so the list never grows
			// while filling.
			players = new ArrayList<>(node.countChildrenWithName("Player"));
			for (Node player : node.getChildrenWithName("Player"))
				players.add(new GamePlayerPlayer(player));
		}
	}

	public ArrayList<Section> sections;

	public GamePlayerData(Node node, String gameId) {
		super(gameId);
		// No StatsSection children leave an empty sections list.
		sections = new ArrayList<>(node.countChildrenWithName("StatsSection"));
		for (Node section : node.getChildrenWithName("StatsSection"))
			sections.add(new Section(section));
	}
}
