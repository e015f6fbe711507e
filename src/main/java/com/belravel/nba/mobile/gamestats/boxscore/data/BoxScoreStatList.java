package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One Stats section of the box score: its heading and its Stat rows in feed order.
 */
public class BoxScoreStatList implements Serializable {

    private static final long serialVersionUID = 5184096347725315902L;

    public String heading;
    public ArrayList<BoxScoreStat> stats;

    public BoxScoreStatList(Node node) {
        heading = node.getAttributeWithName("Heading");
        // Presized to the number of Stat children. A section with none gives an empty list, never
        // null.
        stats = new ArrayList<>(node.countChildrenWithName("Stat"));
        for (Node stat : node.getChildrenWithName("Stat"))
            stats.add(new BoxScoreStat(stat));
    }
}
