/*
 * Parses a drive response. The Drive child's Plays, Yards, Duration and FirstDowns attributes
 * become text totals, and the NoPlaysText child is kept both as a node and as text. Each Play
 * child is added as a Play in document order.
 */
package com.belravel.nba.mobile.gamestats.drive.play;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaysData extends ArrayList<Play> implements Serializable {

	private static final long serialVersionUID = 4704178344602798548L;
	
	private static final String NODE_PLAY = "Play";
	
	public String yards, plays, time, firsts, no_plays_text;
	
	public Node no_plays;
	
	
	public PlaysData(Node xml) {
		Node summary = xml.getChildWithName("Drive");
		this.no_plays = xml.getChildWithName("NoPlaysText");
		this.no_plays_text = xml.getTextForChild("NoPlaysText");
		
		this.plays = summary.getAttributeWithName("Plays");
		this.yards = summary.getAttributeWithName("Yards");
		this.time = summary.getAttributeWithName("Duration");
		this.firsts = summary.getAttributeWithName("FirstDowns");
		for (Node n: xml.getChildrenWithName(NODE_PLAY)) {
			super.add(new Play(n));
		}
	}
}
