package com.belravel.nba.mobile.gamestats.shottracker.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * Made and attempted shots of one kind (free throws, paint, two, three), per quarter.
 */
public class ShotBreakdown implements Serializable {

	private static final long serialVersionUID = 4398871946036745527L;

	/**
	 * Keyed by quarter in enum order. A quarter the feed leaves out has no entry.
	 */
	private final Map<ShotTrackerShot.Quarter, int[]> quarters = new EnumMap<>(ShotTrackerShot.Quarter.class);

	/**
	 * Reads the Quarter children (Period, Made, Attempted); a missing or bad number counts as 0.
	 */
	public ShotBreakdown(Node node) {
		for (Node quarter : node.getChildrenWithName("Quarter")) {
			// Any period other than 1 to 4 maps to OT, so with several overtimes only the last one
			// read is kept.
			quarters.put(ShotTrackerShot.Quarter.fromString(quarter.getAttributeWithName("Period")),
					new int[]{quarter.getIntAttributeWithName("Made", 0), quarter.getIntAttributeWithName("Attempted", 0)});
		}
	}

	/**
	 * {made, attempted} in the quarter, {0, 0} when the feed has none for it.
	 */
	public int[] getQuarter(ShotTrackerShot.Quarter quarter) {
		int[] stats = quarters.get(quarter);
		// A stored array is returned as is, so writing to it changes this breakdown. A missing
		// quarter returns a new array every call.
		return stats == null ? new int[]{0, 0} : stats;
	}
}
