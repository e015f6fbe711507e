package com.belravel.nba.mobile.gamestats.scores;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * A team as the team list and score feeds give it: id, names, tricode, record, score and logo from
 * attributes.
 */
public class Team implements Serializable {

	private static final long serialVersionUID = -3074316407212580913L;

	public String id;
	public String name;
	public String fullName;
	public String tricode;
	public String record;
	public String score;
	public String logo_url;

	/**
	 * Every field is kept as text, so record and score are never parsed as numbers here.
	 */
	public Team(Node node) {
		id = node.getAttributeWithName("Id");
		name = node.getAttributeWithName("Name");
		fullName = node.getAttributeWithName("FullName");
		tricode = node.getAttributeWithName("TriCode");
		record = node.getAttributeWithName("Record");
		score = node.getAttributeWithName("Score");
		logo_url = node.getAttributeWithName("LogoUrl");
	}
}
