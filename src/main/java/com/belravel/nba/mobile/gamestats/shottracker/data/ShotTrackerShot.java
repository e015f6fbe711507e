package com.belravel.nba.mobile.gamestats.shottracker.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One shot on the court: x and y as fractions of the court's width and height, made or missed,
 * the quarter, the shooter and the team.
 */
public class ShotTrackerShot implements Serializable {

	private static final long serialVersionUID = -6342436016860640779L;

	public enum Type {MAKE, MISS}

	public enum Quarter {
		Q1, Q2, Q3, Q4, OT;

		/**
		 * "1" to "4" are the quarters; any other period is overtime.
		 */
		public static Quarter fromString(String period) {
			// A null or missing period is not "1" to "4", so it counts as overtime.
			if ("1".equals(period)) return Q1;
			if ("2".equals(period)) return Q2;
			if ("3".equals(period)) return Q3;
			if ("4".equals(period)) return Q4;
			return OT;
		}
	}

	public float x;
	public float y;
	public Type type;
	public Quarter quarter;
	public String player_id;
	public ShotTrackerTeam.Team team;

	public ShotTrackerShot(Node node, ShotTrackerTeam.Team team) {
		// The team comes from the caller, not from the shot's node.
		this.team = team;
		x = node.getFloatAttributeWithName("X");
		y = node.getFloatAttributeWithName("Y");
		// Only a Made read as true is a make; anything else is a miss.
		type = node.getBooleanAttributeWithName("Made") ? Type.MAKE : Type.MISS;
		quarter = Quarter.fromString(node.getAttributeWithName("Quarter"));
		player_id = node.getAttributeWithName("PlayerId");
	}
}
