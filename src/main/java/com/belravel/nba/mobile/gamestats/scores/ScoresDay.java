package com.belravel.nba.mobile.gamestats.scores;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A day of the scores feed, e.g. {@code <Day Name="Saturday, December 19"><Game .../></Day>}: its
 * name and its games in feed order.
 */
public class ScoresDay extends ArrayList<ScoresGame> {

    public String name;

    public ScoresDay(Node node) {
        super(node.countChildrenWithName("Game"));
        // The day's name is shown text, not a parsed date.
        name = node.getAttributeWithName("Name");
        for (Node game : node.getChildrenWithName("Game"))
            add(new ScoresGame(game));
    }
}
