/*
 * Turns a schedule XML node into a list of game sections, one per "GameSection" child, and keeps
 * the node's "Team" child alongside as the schedule's team.
 */
package com.belravel.nba.mobile.schedule.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class ScheduleData extends ArrayList<GameSection>{

	private static final long serialVersionUID = 8666166939389463076L;

	private static final String NODE_SECTION = "GameSection";

	public Team team;

	public ScheduleData(Node n) {
		super(n.countChildrenWithName(NODE_SECTION));

		team = new Team(n.getChildWithName("Team"));

		for (Node sec : n.getChildrenWithName(NODE_SECTION))
			super.add(new GameSection(sec));

	}

	/**
	 * Searches the sections in order and returns the first game whose id equals the given one, or
	 * null if none does.
	 */
	public ScheduleGame gameForId(String id){
		for(GameSection section : this){
			for(ScheduleGame game : section){
				if(game.id.equals(id)){
					return game;
				}
			}
		}
		return null;
	}
}
