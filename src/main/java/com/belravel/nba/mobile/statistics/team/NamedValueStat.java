package com.belravel.nba.mobile.statistics.team;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * A labelled stat value: full name, short name (abbreviation) and rank, read from a NamedValue or
 * Stat node's attributes.
 */
public class NamedValueStat implements Serializable {

	private static final long serialVersionUID = -2658112407791526370L;

	public String name;
	public String value;
	public String shortName;
	public String rank;

	/**
	 * Fields are kept as given; the rank stays a string.
	 */
	public NamedValueStat(String name, String value, String shortName, String rank) {
		this.name = name;
		this.value = value;
		this.shortName = shortName;
		this.rank = rank;
	}

	/**
	 * TeamActivity shows the rank in brackets only when it is not empty.
	 */
	public NamedValueStat(Node node) {
		this(node.getAttributeWithName("Name"), node.getAttributeWithName("Value"),
				node.getAttributeWithName("ShortName"), node.getAttributeWithName("Rank"));
	}
}
