/*
 * Builds one team's model from a parsed XML node tree, all in the constructor, by reading child
 * text, the attributes of optional Record and PushSettings children, an optional Division, the
 * Result entries under Last, and any Section and Stats children. Every field is public and set
 * once during construction. The constructor also creates placeholder home and away box-score teams
 * from empty nodes and gives both this team's logo id.
 */
package com.belravel.nba.mobile.data;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreStatList;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreTeam;
import com.belravel.nba.mobile.standings.data.Division;

import java.util.ArrayList;
import java.util.List;

public class TeamData
{
	public String fullName, ladderPosition, id, description;
	public String won, lost, draw;
	public String logoId;
	public String triCode;
	public String pushPrefix, pushValue;
	public Division division;
	/**
	 * Starts true and becomes false only when there is no Record child; in that case won, lost and
	 * draw stay null.
	 */
	public boolean hasRecord = true;
	/**
	 * True only when the PushSettings Enabled attribute is exactly the string "true"; the
	 * comparison is case-sensitive.
	 */
	public boolean hasPushEnabled = false;
	public List<SimpleStatSection> simpleStatSections;
	public List<BoxScoreStatList> statsSections;
	public List<String> last10Matches;

	public class SimpleStatSection
	{
		public Stat stat1, stat2;
		/**
		 * Uses only the first two Stat children and ignores any others; with fewer than two, both
		 * stats are built from empty nodes, so one Stat child on its own is discarded.
		 */
		public SimpleStatSection(Node sectionNode)
		{
			ArrayList<Node> statNodes = sectionNode.getChildrenWithName("Stat");
			if (statNodes.size() > 1)
			{
				stat1 = new Stat(statNodes.get(0));
				stat2 = new Stat(statNodes.get(1));
			}
			else
			{
				stat1 = new Stat(new Node());
				stat2 = new Stat(new Node());
			}

		}
	}

	public class Stat
	{
		public String name, shortName, value;
		/**
		 * Copies three attributes from the node; what an absent attribute yields depends on Node.
		 */
		public Stat(Node statNode)
		{
			name = statNode.getAttributeWithName("Name");
			shortName = statNode.getAttributeWithName("ShortName");
			value = statNode.getAttributeWithName("Value");
		}
	}
	
	public BoxScoreTeam homeTeam;
	public BoxScoreTeam awayTeam;

	public TeamData(Node teamTree)
	{
		fullName = teamTree.getTextForChild("FullName");
		ladderPosition = teamTree.getTextForChild("LadderPosition");
		id = teamTree.getTextForChild("Id");
		description = teamTree.getTextForChild("Description");
		logoId = teamTree.getTextForChild("LogoId");
		
		// Record values are kept as raw attribute strings and are not parsed as numbers.
		if(teamTree.hasChildWithName("Record"))
		{
		    Node recordNode = teamTree.getChildWithName("Record");
		    won = recordNode.getAttributeWithName("Won");
		    lost = recordNode.getAttributeWithName("Lost");
		    draw = recordNode.getAttributeWithName("Draw");
		}
		else
		{
		    hasRecord = false;
		}
		
		if(teamTree.hasChildWithName("PushSettings"))
		{
			DLog.v("PushSettings", "Got the child!");
		    Node pushNode = teamTree.getChildWithName("PushSettings");
		    pushValue = pushNode.getAttributeWithName("Enabled");
		    if(pushValue.equals("true"))
		    {
		    	hasPushEnabled = true;
		    }
		    else
		    {
		    	hasPushEnabled = false;
		    }
		    
		    pushPrefix = pushNode.getAttributeWithName("PushTagPrefix");
		}
		else
		{
			hasPushEnabled = false;
		}
		
		triCode = teamTree.getTextForChild("TriCode");

		Node lastTree = teamTree.getChildWithName("Last");
		
		// add the division for the team
		if(teamTree.hasChildWithName("Division"))
		{
			Node divisionTree = teamTree.getChildWithName("Division");
			division = new Division(divisionTree);
		}
		
		// populate the last matches list
		last10Matches = new ArrayList<String>(lastTree.countChildrenWithName("Result"));
		for (Node resultTree : lastTree.getChildrenWithName("Result")) 
			last10Matches.add(resultTree.getAttributeWithName("Value"));
		
		simpleStatSections = new ArrayList<TeamData.SimpleStatSection>();
		// Each Section child becomes one two-stat pair, kept in document order.
		for (Node sectionNode : teamTree.getChildrenWithName("Section"))
		{
			simpleStatSections.add(new SimpleStatSection(sectionNode));
		}
		
		statsSections = new ArrayList<BoxScoreStatList>();
		// Each Stats child becomes its own box-score stat list.
		for (Node statNode : teamTree.getChildrenWithName("Stats"))
		{
			statsSections.add(new BoxScoreStatList(statNode));
		}
		
		// Both placeholder teams come from empty nodes and receive only this team's logo id, so
		// they show the same logo.
		awayTeam = new BoxScoreTeam(new Node());
		homeTeam = new BoxScoreTeam(new Node());
		
		homeTeam.logoId = this.logoId;
		awayTeam.logoId = this.logoId;
		
	}
}
