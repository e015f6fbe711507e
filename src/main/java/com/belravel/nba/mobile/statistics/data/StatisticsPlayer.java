/*
 * Holds one player's statistics entry, read from an XML node's attributes plus a heading and
 * section order given by the caller. The superclass also receives the node. A player with no id
 * counts as a heading row, which the second constructor produces by passing an empty Node.
 */
package com.belravel.nba.mobile.statistics.data;

import android.text.TextUtils;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

/**
 * Statistics player data
 */
public class StatisticsPlayer extends StatsGroups {

	private static final long serialVersionUID = 8573488237708912232L;
	
	public String id;
	public final String name;
	public final String number;
	public final String position;
	public String name_rank;
	public final String number_rank;

    public final String college;
    public final String height;
    public final String weight;
    public final String year;

    public final String statLine;
	public final String heading;

	public final String imageUrl;

    public int sectionOrder;

	public StatisticsPlayer(Node passedNode, String passedHeading, int passedSectionOrder) {
		// The superclass is handed the same node before the player fields are read from it.
		super(passedNode);
        sectionOrder = passedSectionOrder;
		id = passedNode.getAttributeWithName("Id");
		name = passedNode.getAttributeWithName("Name");
		number = passedNode.getAttributeWithName("Number");
		position = passedNode.getAttributeWithName("Position");
		name_rank = passedNode.getAttributeWithName("NameRank");
		number_rank = passedNode.getAttributeWithName("NumberRank");
        college = passedNode.getAttributeWithName("College");
        height = passedNode.getAttributeWithName("Height");
        weight = passedNode.getAttributeWithName("Weight");
        // The year field is read from the attribute named Class.
        year = passedNode.getAttributeWithName("Class");

        statLine = passedNode.getAttributeWithName("StatLine");
		heading = passedHeading;

        // Unlike the other fields, the image URL is the text of a child element, not an attribute.
        imageUrl = passedNode.getTextForChild("ImageUrl");

    }

	public StatisticsPlayer(String passedHeading, int passedSectionOrder) {
		// The empty node gives no Id attribute, so isHeading reports such an entry as a heading.
		this (new Node(), passedHeading, passedSectionOrder);
	}

	public boolean isHeading() {
		// True when id is null or empty, since that is what TextUtils.isEmpty checks.
		return TextUtils.isEmpty(id);
	}
}
