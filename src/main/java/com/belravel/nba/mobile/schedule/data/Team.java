package com.belravel.nba.mobile.schedule.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * The schedule's own team (or a game's Team child): name, full name, record, tricode and logo from attributes.
 */
public class Team implements Serializable {

	/**
	 * Fixed so a serialized team stays readable while its fields stay compatible.
	 */
	private static final long serialVersionUID = -6204853772851020943L;

	public String name;
	public String fullName;
	public String record;
	public String tricode;
	/**
	 * From the LogoUrl attribute.
	 */
	public String logo_url;

	public Team(Node node) {
		name = node.getAttributeWithName("Name");
		fullName = node.getAttributeWithName("FullName");
		record = node.getAttributeWithName("Record");
		tricode = node.getAttributeWithName("TriCode");
		logo_url = node.getAttributeWithName("LogoUrl");
	}
}
