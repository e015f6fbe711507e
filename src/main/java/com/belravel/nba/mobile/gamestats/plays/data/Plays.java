package com.belravel.nba.mobile.gamestats.plays.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * One group of plays (a period, or the whole game) in order, with the time its timeline runs to.
 */
public class Plays extends ArrayList<Play> {

	private static final long serialVersionUID = 4233081740957106123L;

	public String label;
	public int lastPlayTime;

	public Plays(Node node) {
		// Sized to the Play children that are added below.
		super(node.countChildrenWithName("Play"));
		label = node.getAttributeWithName("Label");
		// The timeline time defaults to 0 when the feed leaves it out.
		lastPlayTime = node.getIntAttributeWithName("LastPlayTime", 0);
		for (Node play : node.getChildrenWithName("Play"))
			add(new Play(play));
	}
}
