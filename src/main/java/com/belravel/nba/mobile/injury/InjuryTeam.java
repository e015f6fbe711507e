package com.belravel.nba.mobile.injury;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * One team's injured players, in feed order, headed by the team name.
 */
public class InjuryTeam extends ArrayList<InjuryPlayer> {

	private static final long serialVersionUID = 2286451843527319418L;

	public String name;
	public String id;

	public InjuryTeam(Node node) {
		// Sized to the Player count so adding players never grows the list.
		super(node.countChildrenWithName("Player"));
		// Name and Id are attributes of the Team element, while players are its child elements.
		name = node.getAttributeWithName("Name");
		id = node.getAttributeWithName("Id");
		for (Node player : node.getChildrenWithName("Player"))
			add(new InjuryPlayer(player));
	}
}
