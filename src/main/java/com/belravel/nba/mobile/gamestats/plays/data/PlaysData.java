package com.belravel.nba.mobile.gamestats.plays.data;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreTeam;

import java.util.ArrayList;

/**
 * A game's play-by-play feed: both teams, its Plays groups in order, and the text shown while no
 * plays are available.
 */
public class PlaysData extends ArrayList<Plays> {

	private static final long serialVersionUID = -8702734420718733571L;

	public BoxScoreTeam homeTeam;
	public BoxScoreTeam awayTeam;
	public String unavailable;

	public PlaysData(Node node) {
		// Sized to the Plays groups, which are kept in feed order.
		super(node.countChildrenWithName("Plays"));
		homeTeam = new BoxScoreTeam(node.getChildWithName("HomeTeam"));
		awayTeam = new BoxScoreTeam(node.getChildWithName("AwayTeam"));
		// The fragment shows this text only when every group is empty.
		unavailable = node.getTextForChild("Unavailable");
		for (Node plays : node.getChildrenWithName("Plays"))
			add(new Plays(plays));
	}
}
