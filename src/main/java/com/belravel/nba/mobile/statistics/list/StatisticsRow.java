package com.belravel.nba.mobile.statistics.list;

import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;
import com.belravel.nba.mobile.statistics.data.StatisticsSection;

/**
 * One row of the statistics list: a section's header, or one of its players.
 */
public class StatisticsRow {

	/**
	 * The order fixes the ordinals the adapter uses as view types.
	 */
	public enum Type {PlayerHeader, Player, Team}

	/**
	 * These constructors never set Team. Header rows leave player null; player rows carry both
	 * their section and the player.
	 */
	public Type type;
	public StatisticsSection section;
	public StatisticsPlayer player;

	public StatisticsRow(StatisticsSection section) {
		this.type = Type.PlayerHeader;
		this.section = section;
	}

	public StatisticsRow(StatisticsSection section, StatisticsPlayer player) {
		this.type = Type.Player;
		this.section = section;
		this.player = player;
	}
}
