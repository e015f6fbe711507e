package com.belravel.nba.mobile.gamestats.gameflow.data;

import com.belravel.common.android.xml.Node;

/**
 * A horizontal guide on the game flow chart: its offset from the baseline and its label.
 */
public class ScaleLine
{
	public double value;
	public String label;

	public ScaleLine(double value, String label) {
		this.value = value;
		this.label = label;
	}

	public ScaleLine(Node xml) {
		// The value is read as a float and widened to double. The label is kept as given.
		this(xml.getFloatAttributeWithName("Value"), xml.getAttributeWithName("Label"));
	}
}
