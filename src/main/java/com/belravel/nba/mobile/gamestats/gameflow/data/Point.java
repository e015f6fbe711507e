package com.belravel.nba.mobile.gamestats.gameflow.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One play on the game flow chart: x is the fraction of the game elapsed, a and h the away and home
 * heights as fractions of the chart, with the running scores, the teams' tricodes and the play's
 * detail text.
 */
public class Point implements Serializable
{
	/**
	 * The fixed id keeps serialized points readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 2311509720395581064L;

	public enum Type { FIRST, PLAY, LAST }

	public int id;
	public double x;
	public double a;
	public double h;
	public String home_score;
	public String away_score;
	public String home_team;
	public String away_team;
	public boolean is_home;
	public String imageUrl;
	public String description;
	public String line1;
	public String line2;
	public String playerName;
	public String playerDetail;
	/**
	 * The constructor never sets type, so FIRST and LAST come only from assignments made after
	 * parsing.
	 */
	public Type type = Type.PLAY;

	public Point(Node xml) {
		// A missing Id gives 0.
		id = xml.getIntAttributeWithName("Id", 0);
		// X, A and H are read as floats and widened to double, so they carry only float precision.
		x = xml.getFloatAttributeWithName("X");
		a = xml.getFloatAttributeWithName("A");
		h = xml.getFloatAttributeWithName("H");
		home_score = xml.getAttributeWithName("HomeScore");
		away_score = xml.getAttributeWithName("AwayScore");
		home_team = xml.getAttributeWithName("HomeTeam");
		away_team = xml.getAttributeWithName("AwayTeam");
		is_home = xml.getBooleanAttributeWithName("IsHome");
		imageUrl = xml.getAttributeWithName("ImageUrl");
		description = xml.getAttributeWithName("Description");
		line1 = xml.getAttributeWithName("Line1");
		line2 = xml.getAttributeWithName("Line2");
		playerName = xml.getAttributeWithName("PlayerName");
		playerDetail = xml.getAttributeWithName("PlayerDetail");
	}
}
