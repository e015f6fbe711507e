/*
 * Holds one team leader's details: the heading comes from the node's Heading attribute, and the
 * name, image URL, id, number, position and two stat strings come from child element text.
 */
package com.belravel.nba.mobile.statistics.team.data;

import com.belravel.common.android.xml.Node;

public class TeamLeaderData {

	private static final long serialVersionUID = -2274546977414634609L;
	
	public String name;
	public String imageUrl;
	public String id;
	public String number;
	public String position;
	public String heading;
	public String stat0;
	public String stat1;
	
	public TeamLeaderData(Node node) {
		name = node.getTextForChild("Name");
		imageUrl = node.getTextForChild("ImageUrl");
		id = node.getTextForChild("Id");
		number = node.getTextForChild("Number");
		position = node.getTextForChild("Position");
		heading = node.getAttributeWithName("Heading");
		stat0 = node.getTextForChild("Stat0");
		stat1 = node.getTextForChild("Stat1");
	}
	
	
	
}
