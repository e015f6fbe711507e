package com.belravel.nba.mobile.bracket.list;

import com.belravel.nba.mobile.bracket.data.BracketGame;

/**
 * One row of the bracket list: a round heading or a game.
 */
public class BracketRow {

	/**
	 * The order fixes the ordinals the adapter uses as view types.
	 */
	public enum Type {HEADER, GAME}

	/**
	 * HEADER rows set only heading and GAME rows set only game, so the other field stays null.
	 */
	public Type type;
	public String heading;
	public BracketGame game;

	public BracketRow(String heading) {
		this.type = Type.HEADER;
		this.heading = heading;
	}

	public BracketRow(BracketGame game) {
		this.type = Type.GAME;
		this.game = game;
	}
}
