package com.belravel.common.android.util.tablet;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * One row (or the header row) of a stats table: its Stat cells in order, and the index of the
 * primary column, the last one kept in the fixed left part of a split table, and the cell count.
 */
public class StatsGroup extends ArrayList<SortStat> {

	private static final long serialVersionUID = -5032270131871412906L;

	public int primary;
	public int count;

	public StatsGroup(Node node) {
		// Sized to the Stat count up front, since every Stat child becomes a cell.
		super(node.countChildrenWithName("Stat"));
		primary = node.getIntAttributeWithName("Primary", 0);
		int index = 0;
		for (Node stat : node.getChildrenWithName("Stat")) {
			// index is the cell's position in the row, counted over Stat elements only.
			SortStat sortStat = new SortStat(stat.getAttributeWithName("Type"), stat.getAttributeWithName("Value"),
					stat.getAttributeWithName("Rank"), stat.getAttributeWithName("Url"),
					stat.getAttributeWithName("Width"), index++, stat.getAttributeWithName("ParamName"));
			sortStat.color = stat.getAttributeWithName("Color");
			sortStat.pluralDesc = stat.getAttributeWithName("PluralDesc");
			sortStat.singluarDesc = stat.getAttributeWithName("SingularDesc");
			add(sortStat);
		}
		// Fixed at parse time; it does not follow later changes to the list.
		count = size();
	}
}
