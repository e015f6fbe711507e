package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The scoring plays (or penalties) of one period, headed by the period's label.
 */
public class BoxScoreScoringPeriod implements Serializable {

    private static final long serialVersionUID = 7036318841207727725L;

    public String label;
    public ArrayList<BoxScoreScoringPlay> plays;

    public BoxScoreScoringPeriod(Node node) {
        label = node.getAttributeWithName("Label");
        plays = new ArrayList<>(node.countChildrenWithName("ScoringPlay"));
        for (Node play : node.getChildrenWithName("ScoringPlay"))
            plays.add(new BoxScoreScoringPlay(play));
    }
}
