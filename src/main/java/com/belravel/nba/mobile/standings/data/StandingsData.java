/*
 * Parses a standings response node into one list per grouping (leagues, conferences, divisions and
 * playoffs), building each element from the matching child of its section node. For NRL builds it
 * also reads the Competition section's StatsSection children into competitions, and reads every
 * section after the first again as a Division in otherCompetitions. The object is Serializable so
 * it can be passed to each tab fragment through its arguments.
 */
package com.belravel.nba.mobile.standings.data;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.util.config.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StandingsData implements Serializable{

	private static final long serialVersionUID = 134091871366806645L;

	private static final String NODE_LEAGUES = "Leagues";
	private static final String NODE_LEAGUE = "League";
	private static final String NODE_CONFS = "Conferences";
	private static final String NODE_CONF = "Conference";
	private static final String NODE_DIVS = "Divisions";
	private static final String NODE_DIV = "Division";
	private static final String NODE_COMPETITION = "Competition";
	private static final String NODE_PLAYOFFS = "Playoffs";
	private static final String NODE_PLAYOFF = "Playoff";

	public String defaultCategory; // default type of standings.. defaults to Division
	public ArrayList<League> leagues;
	public ArrayList<Conference> conferences;
	public ArrayList<Division> divisions;
	public ArrayList<Playoff> playoffs;
	
	// NRL specific
	public ArrayList<Competition> competitions = new ArrayList<Competition>();
	public List<Division> otherCompetitions = new ArrayList<Division>();

	public StandingsData(final Node node) {
		// The activity maps "C" to the conference tab and any other value, including null, to the
		// division tab.
		defaultCategory = node.getTextForChild("DefaultCategory");
		
		leagues = new ArrayList<League>();
		// Each section node is iterated without a null check, so the response is expected to carry
		// all four sections; an empty section just leaves an empty list.
		final Node leaguesNode = node.getChildWithName(NODE_LEAGUES);
		for(Node leagueNode : leaguesNode.getChildrenWithName(NODE_LEAGUE)){
			League league = new League(leagueNode);
			leagues.add(league);
		}

		conferences = new ArrayList<Conference>();
		final Node conferencesNode = node.getChildWithName(NODE_CONFS);
		for(Node conferenceNode : conferencesNode.getChildrenWithName(NODE_CONF)){
			Conference conference = new Conference(conferenceNode);
			conferences.add(conference);
		}

		divisions = new ArrayList<Division>();
		final Node divisionsNode = node.getChildWithName(NODE_DIVS);
		for(Node divisionNode : divisionsNode.getChildrenWithName(NODE_DIV)){
			Division division = new Division(divisionNode);
			divisions.add(division);
		}

		playoffs = new ArrayList<Playoff>();
		final Node playoffsNode = node.getChildWithName(NODE_PLAYOFFS);
		for(Node playoffNode : playoffsNode.getChildrenWithName(NODE_PLAYOFF))
		{
			Playoff playoff = new Playoff(playoffNode);
			playoffs.add(playoff);
		}
		
		// NRL specific
		if ( Config.isNRLApp() )
		{
			this.competitions = new ArrayList<Competition>();
			final Node competitionNode = node.getChildWithName(NODE_COMPETITION);
			for(Node compNode : competitionNode.getChildrenWithName("StatsSection"))
			{
				Competition comp = new Competition(compNode);
				competitions.add(comp);
			}
			
			if ( competitionNode.getChildrenWithName("StatsSection").size() > 1 )
			{
				// Starts at 1 so the first StatsSection is left out; three sections give three
				// competitions and two otherCompetitions.
				for ( int i = 1; i < competitionNode.getChildrenWithName("StatsSection").size(); i++ )
				{
					this.otherCompetitions.add(new Division(competitionNode.getChildrenWithName("StatsSection").get(i)));
				}
			}
		}
	}
	

}
