/*
 * Builds the model for one team's detail screen from an XML Node. The constructor copies basic
 * text fields and the division and conference, then groups stats into sections, collects the
 * recent games with their heading and detail, and reads the team leaders. Stat categories are read
 * by probing numbered element names.
 */
package com.belravel.nba.mobile.statistics.team.data;

import com.belravel.common.android.util.LeaderGraphStatValue;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.standings.data.Conference;
import com.belravel.nba.mobile.standings.data.Division;
import com.belravel.nba.mobile.statistics.team.NamedValueStat;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamData implements Serializable
{
	private static final long serialVersionUID = -8763344510882226673L;

	private static final String NODE_NAME = "Name";
	private static final String NODE_DESC = "Description";
	private static final String NODE_TRI = "TriCode";
	
	private static final String NODE_STATS = "StatBoxes";
	private static final String NODE_NV = "NamedValue";
	
	private static final String NODE_RANK = "Rank";

	public String name;
	public String description;
	public String tricode;
	
	public String id;
	
	public Division division;
	public Conference conference;
	
	public ArrayList<NamedValueStatArray> stats;
	
	public ArrayList<ScheduleGame> lastGames;
	public String lastGamesHeading;
	public String lastGamesDetail;
	public ArrayList<TeamLeaderData> teamLeaders;
	public ArrayList<LeaderGraphStatValue> leaders;
	
	
	/**
	 * One section's stats in document order, along with the Heading attribute of the Section
	 * element they came from.
	 */
	public static class NamedValueStatArray extends ArrayList<NamedValueStat>
	{
		private static final long serialVersionUID = -1390250113033803482L;
		public String header;
	}
	
	/**
	 * The constructor reads children of LastGames and Leaders directly, so the node is expected to
	 * contain both.
	 */
	public TeamData(Node node)
	{
		name = node.getTextForChild(NODE_NAME);
		description = node.getTextForChild(NODE_DESC);
		tricode = node.getTextForChild(NODE_TRI);
		
		id = node.getTextForChild("Id");
		division = new Division(node.getChildWithName("Division"));
		conference = new Conference(node.getChildWithName("Conference"));
			
		stats = new ArrayList<NamedValueStatArray>();
		// One NamedValueStatArray is added per Section, in document order. A Section with no Stat
		// children still adds an empty array that carries its header.
		for(Node child : node.getChildrenWithName("Section"))
		{
			NamedValueStatArray namedValues = new NamedValueStatArray();
			namedValues.header = child.getAttributeWithName("Heading");
			for(Node stat : child.getChildrenWithName("Stat"))
			{
				namedValues.add(new NamedValueStat(stat));
			}
			stats.add(namedValues);
		}
		
		lastGames = new ArrayList<ScheduleGame>();
		Node lastGamesNode = node.getChildWithName("LastGames");
		for(Node child : lastGamesNode.getChildrenWithName("Game"))
		{
			lastGames.add(new ScheduleGame(child));
		}
		// Heading and Detail are attributes of LastGames itself, not of the individual Game
		// elements.
		lastGamesHeading = lastGamesNode.getAttributeWithName("Heading");
		lastGamesDetail = lastGamesNode.getAttributeWithName("Detail");

		Node leaderRoot = node.getChildWithName("Leaders");
		teamLeaders = new ArrayList<TeamLeaderData>();
		// Leader elements feed teamLeaders, while Category elements under the same Leaders node
		// feed the separate leaders list below.
		for (Node n : leaderRoot.getChildrenWithName("Leader")) {
			teamLeaders.add(new TeamLeaderData(n));
		}
		
		leaders = new ArrayList<LeaderGraphStatValue>();
		// Categories are read as Category0, Category1, and so on, stopping at the first missing
		// index. For example, if Category0, Category1 and Category3 are present, two entries are
		// added and Category3 is never reached.
		for (int i=0; leaderRoot.hasChildWithName("Category" + i) ; i++) {
			Node n = leaderRoot.getChildWithName("Category"+i);
			leaders.add(new LeaderGraphStatValue(n));
		}
	}
	

}
