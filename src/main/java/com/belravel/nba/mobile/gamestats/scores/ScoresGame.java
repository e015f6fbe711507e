package com.belravel.nba.mobile.gamestats.scores;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.util.GregorianCalendar;

/**
 * A game of the league's scores feed, e.g.
 * {@code <Game Id="g1" Timestamp="2026-12-20T00:30:00Z"><HomeTeam Name=".." TriCode=".."/><AwayTeam .../></Game>};
 * an unreadable timestamp leaves the start at the time the feed was read.
 */
public class ScoresGame {
    public String id;
    /**
     * Starts at the time of reading, so a failed parse still leaves a usable calendar.
     */
    public GregorianCalendar timestamp_cal = new GregorianCalendar();
    public Team home_team;
    public Team away_team;

    public ScoresGame(Node node) {
        id = node.getAttributeWithName("Id");
        try {
            timestamp_cal.setTime(DateFormatter.parseIso8601(node.getAttributeWithName("Timestamp")));
        } catch (ParseException e) {
            // A fresh calendar drops anything a partial parse might have set.
            timestamp_cal = new GregorianCalendar();
        }
        home_team = new Team(node.getChildWithName("HomeTeam"));
        away_team = new Team(node.getChildWithName("AwayTeam"));
    }
}
