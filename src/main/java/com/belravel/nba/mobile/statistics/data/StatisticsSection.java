package com.belravel.nba.mobile.statistics.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * One headed stats table of the team statistics: its own StatsGroup child is the column header,
 * its Player children the rows.
 */
public class StatisticsSection extends StatsGroups {

	private static final long serialVersionUID = -4425017709683541290L;

	public String heading;
	public ArrayList<StatisticsPlayer> players;

	/**
	 * sectionOrder is the section's zero-based position in the feed; it is passed, with the
	 * heading, to every player of the section.
	 */
	public StatisticsSection(Node node, int sectionOrder) {
		super(node);
		heading = node.getAttributeWithName("Heading");
		players = new ArrayList<StatisticsPlayer>(node.countChildrenWithName("Player"));
		for (Node player : node.getChildrenWithName("Player"))
			players.add(new StatisticsPlayer(player, heading, sectionOrder));
	}
}
