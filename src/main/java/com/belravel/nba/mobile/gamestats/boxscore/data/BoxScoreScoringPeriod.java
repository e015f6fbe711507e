package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The scoring plays (or penalties) of one period, headed by the period's label.
 */
public class BoxScoreScoringPeriod extends ArrayList<BoxScoreScoringPlay> {

    private static final long serialVersionUID = 7036318841207727725L;

    public String label;

    public BoxScoreScoringPeriod(Node node) {
        label = node.getAttributeWithName("Label");
        // Only ScoringPlay children are read. A period with none keeps its label and is an empty
        // list.
        for (Node play : node.getChildrenWithName("ScoringPlay"))
            add(new BoxScoreScoringPlay(play));
    }
}
