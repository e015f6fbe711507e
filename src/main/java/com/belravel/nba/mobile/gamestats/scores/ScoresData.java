package com.belravel.nba.mobile.gamestats.scores;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The league's scores feed: its Day children, in feed order.
 */
public class ScoresData extends ArrayList<ScoresDay> {

    public ScoresData(Node node) {
        // Sized to the Day children, kept in feed order.
        super(node.countChildrenWithName("Day"));
        for (Node day : node.getChildrenWithName("Day"))
            add(new ScoresDay(day));
    }
}
