/*
 * Reads the team statistics feed into its sections in feed order.
 */
package com.belravel.nba.mobile.statistics.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * Team statistics feed: its StatsSection children in order.
 */
public class StatisticsData {

	public ArrayList<StatisticsSection> sections;

	public StatisticsData(Node node) {
		sections = new ArrayList<StatisticsSection>(node.countChildrenWithName("StatsSection"));
		// sections.size() before each add is the new section's zero-based order: first 0, second
		// 1.
		for (Node section : node.getChildrenWithName("StatsSection"))
			sections.add(new StatisticsSection(section, sections.size()));
	}
}
