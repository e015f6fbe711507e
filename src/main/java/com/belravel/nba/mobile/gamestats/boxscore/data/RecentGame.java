/*
 * Reads an earlier meeting's attributes as plain strings, so the date and both scores stay exactly
 * as the feed gives them and are never parsed.
 */
package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * An earlier meeting of the two teams: id, date and both scores.
 */
public class RecentGame implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 2741803399124718025L;

    public String id;
    public String date;
    public String homeScore;
    public String awayScore;

    public RecentGame(Node node) {
        id = node.getAttributeWithName("Id");
        date = node.getAttributeWithName("Date");
        homeScore = node.getAttributeWithName("HomeScore");
        awayScore = node.getAttributeWithName("AwayScore");
    }
}
