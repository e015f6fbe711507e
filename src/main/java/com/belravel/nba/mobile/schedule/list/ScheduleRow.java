package com.belravel.nba.mobile.schedule.list;

import com.belravel.common.android.ads.AdsData;
import com.belravel.nba.mobile.schedule.data.GameSection;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;

/**
 * One row of the schedule list: a section heading, a game, or a bye week.
 */
public class ScheduleRow {

	/**
	 * The order fixes the ordinals the adapter uses as view types.
	 */
	public enum Type {SECTION, GAME, BYE}

	/**
	 * Game rows have no section and section rows no game; no constructor sets sponsor.
	 */
	public Type type;
	public ScheduleGame game;
	public GameSection section;
	public AdsData.GameSponsor sponsor;

	/**
	 * A game of type BYE makes a bye row, any other game a game row.
	 */
	public ScheduleRow(ScheduleGame game) {
		// Only the game's BYE type makes a bye row; every other game type is a game row.
		this.type = game.type == ScheduleGame.Type.BYE ? Type.BYE : Type.GAME;
		this.game = game;
	}

	public ScheduleRow(GameSection section) {
		this.type = Type.SECTION;
		this.section = section;
	}
}
