/*
 * Holds one list row, whose Type chooses which of the player, team or updated-text fields is set.
 * The other fields stay null.
 */
package com.belravel.nba.mobile.injury;

public class InjuryRow
{
    public enum Type {HEADER, PLAYER, NO_PLAYERS, UPDATED}
	
	public InjuryPlayer player;
	public InjuryTeam team;
	public String updated_text;
	public Type type;

	public InjuryRow(InjuryPlayer player){
		this.type = Type.PLAYER;
        this.player = player;
	}

	public InjuryRow(String updated_text){
		this.type = Type.UPDATED;
        this.updated_text = updated_text;
	}

	public InjuryRow(InjuryTeam team){
		this.type = Type.HEADER;
        this.team = team;
	}

	/**
	 * Used for rows that carry no data, such as NO_PLAYERS.
	 */
	public InjuryRow(Type type){
		this.type = type;
	}

}
