/*
 * Parses the whole player payload from one root node: id, social share data, the player card, a
 * grid of stat ranks, season and career bar graphs, recent game sections, stat sections, media
 * items, leader stats, player card stats and filters. The constructor reads the children Social,
 * PlayerCard, Graph, CareerGraph, RecentGameStats, StatsSections, RecentMedia, Leader and Filters
 * without first checking that they exist. Player card stats come from one of two alternative
 * layouts. hasGraphs is derived after both graphs are built.
 */
package com.belravel.nba.mobile.statistics.player.data;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.statistics.team.NamedValueStat;

import java.util.ArrayList;

public class PlayerData
{
	
	/**
	 * A non-static inner class, so each LeaderStat holds a reference to its PlayerData; it reads
	 * only four attributes of a Stats node.
	 */
	public class LeaderStat {
		public String statName;
		public String statAbbreviation;
		public String statValueShort;
		public String statValueFull;
		
		public LeaderStat(Node node) {
			statName = node.getAttributeWithName("StatName");
			statAbbreviation = node.getAttributeWithName("StatAbbreviation");
			statValueShort = node.getAttributeWithName("StatValueShort");
			statValueFull = node.getAttributeWithName("StatValueFull");
		}
	}

	private static final String NODE_CARD = "PlayerCard";
	private static final String NODE_SOCIAL = "Social";
	private static final String NODE_RECENTS = "RecentGameStats";
	private static final String NODE_SEC = "StatsSection";
	private static final String NODE_SECS = "StatsSections";
	private static final String NODE_MEDIA = "RecentMedia";
	private static final String NODE_MEDIA_ITEM = "Item";
	private static final String NODE_LEADER = "Leader";
	private static final String NODE_LEADER_ITEM = "Stats";
	private static final String NODE_PLAYER_CARD_STAT = "PlayerCardStats";

	public String id;
	public SocialShareData social;
	public PlayerCard player_card;
	public BarGraphData seasonBarGraphData;
	public BarGraphData careerBarGraphData;
	public ArrayList<NamedValueStat> grid_stats;
	public ArrayList<RecentGameStats> recent_game_stats;
	public ArrayList<PlayerStatSection> stat_sections;
	public ArrayList<MediaItem> mediaItems;
	public boolean has_photos;
	public boolean hasPlayerMedia;
	public ArrayList<LeaderStat> leaderStats;
	public ArrayList<PlayerCardStat> playerCardStats;
	public boolean hasGraphs;
	public FilterData filterData;

	public PlayerData(Node n) {
		id = n.getTextForChild("Id");

		Node socialNode = n.getChildWithName(NODE_SOCIAL);
		social = new SocialShareData(socialNode);
		
		Node playerCardNode = n.getChildWithName(NODE_CARD);
		player_card = new PlayerCard(playerCardNode);
		
		has_photos = n.getBooleanChildWithName("HasPhotos");
		
		grid_stats = new ArrayList<>();
		// Flattens every StatRank under every StatRanks into one grid list, taking the Title text
		// and the Value attribute of the First child; the title is passed as both the first and
		// the third argument, with an empty fourth.
		for (Node stat_ranks : n.getChildrenWithName("StatRanks")) {
			for (Node stat_rank : stat_ranks.getChildrenWithName("StatRank")) {
				String label = stat_rank.getTextForChild("Title");
				Node child = stat_rank.getChildWithName("First");
				String value = child.getAttributeWithName("Value");
				grid_stats.add(new NamedValueStat(label, value, label, ""));
			}
		}

		seasonBarGraphData = new BarGraphData(n.getChildWithName("Graph"));
		careerBarGraphData = new BarGraphData(n.getChildWithName("CareerGraph"));

		// Must run after both graphs are assigned, since it reads them.
		hasGraphs = hasGraphs();
		hasPlayerMedia = n.getBooleanChildWithName("HasPlayerMedia");
		Node recents = n.getChildWithName(NODE_RECENTS);
		recent_game_stats = new ArrayList<>();
		// Recent game sections use StatsSection children, the same element name the stat sections
		// below use under their own parent.
		for (Node node : recents.getChildrenWithName(NODE_SEC)){
			recent_game_stats.add(new RecentGameStats(node));
		}
		
		stat_sections = new ArrayList<>();
		Node secs = n.getChildWithName(NODE_SECS);
		for (Node node : secs.getChildrenWithName(NODE_SEC))
			stat_sections.add(new PlayerStatSection(node));
		
		Node media = n.getChildWithName(NODE_MEDIA);
		mediaItems = new ArrayList<>();
		for (Node node : media.getChildrenWithName(NODE_MEDIA_ITEM))
			mediaItems.add(new MediaItem(node));
		
		Node leader = n.getChildWithName(NODE_LEADER);
		leaderStats = new ArrayList<>();
		for (Node node : leader.getChildrenWithName(NODE_LEADER_ITEM))
			leaderStats.add(new LeaderStat(node));

		playerCardStats = new ArrayList<>();
		// A plain PlayerCardStats child selects the numbered layout, which reads PlayerCardStats0,
		// PlayerCardStats1 and so on, stopping at the first missing index; with 0, 1 and 3 present
		// only 0 and 1 are read, and the unnumbered child itself is not parsed.
		if (n.hasChildWithName(NODE_PLAYER_CARD_STAT)) {
			int i = 0;
			while (n.hasChildWithName(NODE_PLAYER_CARD_STAT + i)) {
				Node node = n.getChildWithName(NODE_PLAYER_CARD_STAT + i);
				playerCardStats.add(new PlayerCardStat(node));
				i++;
			}
		} else if (n.hasChildWithName("PlayerStatsSections")) {
			Node sectionsNode = n.getChildWithName("PlayerStatsSections");
			for (Node node : sectionsNode.getChildrenWithName("StatsSection")) {
				playerCardStats.add(new PlayerCardStat(node));
			}
		}

		filterData = new FilterData(n.getChildWithName("Filters"));
	}

	/**
	 * True when either the season graph or the career graph has at least one point.
	 */
	private boolean hasGraphs(){
		return seasonBarGraphData.hasPoints() || careerBarGraphData.hasPoints();
	}


}
