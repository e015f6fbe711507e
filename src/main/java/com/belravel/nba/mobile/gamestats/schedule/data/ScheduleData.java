package com.belravel.nba.mobile.gamestats.schedule.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The club's schedule feed: the club (Team) and its GameSection children.
 */
public class ScheduleData extends ArrayList<GameSection> {
    public ClientTeam client;

    public ScheduleData(Node node) {
        client = new ClientTeam(node.getChildWithName("Team"));
        for (Node section : node.getChildrenWithName("GameSection")) {
            add(new GameSection(section));
        }
    }
}
