/*
 * Parses a node into an ordered list of days plus the feed's current day of year, adding one
 * Garden366Day for each Event child in document order.
 */
package com.belravel.nba.mobile.custom.msg.garden366;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class Garden366Data extends ArrayList<Garden366Day> {

    private static final String NODE_EVENT = "Event";
    private static final String NODE_CURRENT_DAY = "CurrentDayOfYear";
    private static final long serialVersionUID = 8666166939389463076L;
    /**
     * Stays 1 when the CurrentDayOfYear child is missing or is not an integer; the error is logged
     * and the events are still read.
     */
    public Integer currentDayOfYear = 1;

    public Garden366Data(Node n) {
        // Capacity is preset to the number of Event children.
        super(n.countChildrenWithName(NODE_EVENT));

        try{
            currentDayOfYear = Integer.parseInt(n.getTextForChild(NODE_CURRENT_DAY));
        } catch (Exception e) {
            DLog.e("Error parsing day of year", e);
        }

        for (Node node : n.getChildrenWithName(NODE_EVENT)) {
            super.add(new Garden366Day(node));
        }
    }

}
