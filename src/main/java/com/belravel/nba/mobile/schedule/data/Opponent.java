package com.belravel.nba.mobile.schedule.data;

import com.belravel.common.android.xml.Node;

/**
 * The other team of a scheduled game, read like the schedule's own team.
 */
public class Opponent extends Team {

	private static final long serialVersionUID = 5301928475720180733L;

	/**
	 * Adds no fields; Team's constructor reads every attribute.
	 */
	public Opponent(Node node) {
		super(node);
	}
}
