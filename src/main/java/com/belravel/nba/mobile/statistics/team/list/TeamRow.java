package com.belravel.nba.mobile.statistics.team.list;

import com.belravel.nba.mobile.gamestats.scores.Team;

/**
 * One row of the team list.
 */
public class TeamRow {

	/**
	 * Shown by TeamListAdapter: name, logo and id as the row's tag.
	 */
	public Team team;

	public TeamRow(Team team) {
		this.team = team;
	}
}
