/*
 * Parses a graph node into its text labels and a flat list of points, and records the largest
 * point value as max_value for scaling bars. Points come either from a Sections child, whose every
 * section holds its own Points list, or directly from a Points child. Sections are flattened in
 * document order into the single list.
 */
package com.belravel.nba.mobile.statistics.player.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class BarGraphData
{
	public String heading;
	public String title;
	public String description;
	public String x_axis_label;
	public String primary_average;
	public String primary_label;
	public String secondary_label;
	public ArrayList<GraphPoint> points;
	/**
	 * Starts at zero and only rises, so when every point is zero or negative it stays 0.
	 */
	public float max_value = 0.0f;

	public BarGraphData(Node n) {
		heading = n.getTextForChild("Heading");
		title = n.getTextForChild("Title");
		description = n.getTextForChild("Description");
		x_axis_label = n.getTextForChild("XAxisLabel");
		primary_average = n.getTextForChild("PrimaryAverage");
		primary_label = n.getTextForChild("PrimaryLabel");
		secondary_label = n.getTextForChild("SecondaryLabel");
		points = new ArrayList<>();
		// When Sections is present, a direct Points child is not read.
		if (n.hasChildWithName("Sections")) {
			Node sections = n.getChildWithName("Sections");
			for (Node section : sections.getAllChildren()) {
				for (Node point_node : section.getChildWithName("Points").getChildrenWithName("Point")) {
					GraphPoint p = new GraphPoint(point_node);
					if (p.value > max_value)
						max_value = p.value;
					points.add(p);
				}
			}
		}
		else {
			for (Node point_node : n.getChildWithName("Points").getChildrenWithName("Point")) {
				GraphPoint p = new GraphPoint(point_node);
				if (p.value > max_value)
					max_value = p.value;
				points.add(p);
			}
		}
	}

	/**
	 * False when no point was parsed from either layout.
	 */
	public boolean hasPoints() {
		return points.size() > 0;
	}

	public static class GraphPoint
	{
		public float value;
		public float secondary_value;
		public String label;
		
		public GraphPoint(Node n) {
			label = n.getAttributeWithName("Label");
			// Value and SecondaryValue are read as floats through Node's attribute helper.
			value = n.getFloatAttributeWithName("Value");
			secondary_value = n.getFloatAttributeWithName("SecondaryValue");
		}
	}
}
