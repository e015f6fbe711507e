package com.belravel.common.android.util;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One leader category of a game (a CategoryN element): its title and the home and away teams'
 * leaders (HomeLeader, AwayLeader) with their stat lines.
 */
public class LeaderGraphStatValue implements Serializable {

	/**
	 * Serialized along with its parent, so a category can be put in a Bundle or Intent; its fields
	 * must stay serializable.
	 */
	public static class LeaderValue implements Serializable {
		public String name;
		public String statLineText;

		LeaderValue(Node node) {
			name = node.getAttributeWithName("Name");
			statLineText = node.getAttributeWithName("StatLine");
		}
	}

	public String title;
	public LeaderValue homeLeader;
	public LeaderValue awayLeader;

	public LeaderGraphStatValue(Node node) {
		title = node.getAttributeWithName("Title");
		// The leaders are child elements, while the title is an attribute of the category element
		// itself.
		homeLeader = new LeaderValue(node.getChildWithName("HomeLeader"));
		awayLeader = new LeaderValue(node.getChildWithName("AwayLeader"));
	}
}
