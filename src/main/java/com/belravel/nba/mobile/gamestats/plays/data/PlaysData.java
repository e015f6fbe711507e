package com.belravel.nba.mobile.gamestats.plays.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A game's play-by-play feed: its Plays groups in order.
 */
public class PlaysData extends ArrayList<Plays> {

	private static final long serialVersionUID = -8702734420718733571L;

	public PlaysData(Node node) {
		super(node.countChildrenWithName("Plays"));
		for (Node plays : node.getChildrenWithName("Plays"))
			add(new Plays(plays));
	}
}
