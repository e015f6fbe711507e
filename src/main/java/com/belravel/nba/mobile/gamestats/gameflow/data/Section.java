/*
 * Reads a Section element's Label attribute and parses its Start and End attributes as doubles,
 * which parseDouble rejects if they are not numeric.
 */
package com.belravel.nba.mobile.gamestats.gameflow.data;

import com.belravel.common.android.xml.Node;

public class Section
{
	public String label;
	public double start;
	public double end;

	public Section(Node xml) {
		label = xml.getAttributeWithName("Label");
		String start_str = xml.getAttributeWithName("Start");
		String end_str = xml.getAttributeWithName("End");
		start = Double.parseDouble(start_str);
		end = Double.parseDouble(end_str);
	}
}
