package com.belravel.nba.mobile.gamestats.plays.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One play of a game's play-by-play: its id, period and clock time, which team, the player and
 * kind of play, the score after it, and whether it scored.
 */
public class Play implements Serializable {

	private static final long serialVersionUID = -2069950224611000358L;

	public enum PlayType {
		HOME, AWAY;

		/** "A" is the away team; anything else the home team. */
		public static PlayType fromString(String s) {
			return "A".equalsIgnoreCase(s) ? AWAY : HOME;
		}
	}

	public int id;
	public String period;
	public String time;
	public PlayType type;
	public String playerName;
	public String playType;
	public String description;
	public String game_score;
	public boolean scoring;

	public Play(Node node) {
		// A missing id reads as 0. The fragment finds plays by id, so plays sharing 0 all resolve
		// to the first.
		id = node.getIntAttributeWithName("Id", 0);
		period = node.getAttributeWithName("Period");
		time = node.getAttributeWithName("Time");
		// A missing Team attribute is not "A", so the play counts as the home team's.
		type = PlayType.fromString(node.getAttributeWithName("Team"));
		playerName = node.getAttributeWithName("PlayerName");
		playType = node.getAttributeWithName("PlayType");
		description = node.getTextForChild("Description");
		// The score text is kept as given and shown as is in the row.
		game_score = node.getAttributeWithName("Score");
		scoring = node.getBooleanAttributeWithName("Scoring");
	}
}
