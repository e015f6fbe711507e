package com.belravel.nba.mobile.bracket.data;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;

/**
 * One bracket game: its label, start time, both teams with seed and score, the watch image, and
 * whether its box score may be opened.
 */
public class BracketGame {

	public String id;
	public String name;
	public String time_formatted;
	public String image_url;
	public boolean disableBoxScore;
	public BracketTeam home;
	public BracketTeam away;

	public static class BracketTeam {
		public String name;
		public String seed;
		public String score;
		public String logo_url;

		public BracketTeam(Node node) {
			name = node.getAttributeWithName("Name");
			seed = node.getAttributeWithName("Seed");
			score = node.getAttributeWithName("Score");
			logo_url = node.getAttributeWithName("LogoUrl");
		}
	}

	/**
	 * A Timestamp that does not parse leaves the raw Time attribute as the shown time.
	 */
	public BracketGame(Node node) {
		id = node.getAttributeWithName("Id");
		name = node.getAttributeWithName("Name");
		// The image URL comes from a child element's text, while every other field is an
		// attribute.
		image_url = node.getTextForChild("ImageUrl");
		disableBoxScore = node.getBooleanAttributeWithName("DisableBoxScore");
		home = new BracketTeam(node.getChildWithName("HomeTeam"));
		away = new BracketTeam(node.getChildWithName("AwayTeam"));
		try {
			// Only a ParseException falls back to the Time attribute. Any other exception passes
			// on to the caller.
			time_formatted = DateFormatter.formatTime(DateFormatter.parseIso8601(node.getAttributeWithName("Timestamp")), false);
		} catch (ParseException e) {
			time_formatted = node.getAttributeWithName("Time");
		}
	}
}
