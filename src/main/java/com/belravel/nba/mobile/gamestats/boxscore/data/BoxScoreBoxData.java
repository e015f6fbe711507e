/*
 * Holds the period-by-period score grid for one game, built from a score XML node. The constructor
 * copies the team names, tricodes, replay info and box state supplied by the caller. It reads the
 * State and HasOT attributes and turns each ScorePeriod child into a BoxScoreBoxPeriod keyed by
 * its column. The lookup methods then pick the home or away value by Team. The nested enums map
 * sport text to Sport and name the two sides.
 */
package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BoxScoreBoxData implements Serializable {

    private static final long serialVersionUID = 4851125019283494177L;

    private static final String ATTR_STATE = "State";
    private static final String ATTR_OT = "HasOT";
    private static final String NODE_PER = "ScorePeriod";

    public String homeTeam;
    public String awayTeam;
    public String state;
    public boolean hasOT;
    public String homeTricode;
    public String awayTricode;
    public boolean hasSuperGoals;

    public boolean hasReplays;
    public int numReplays;

    public BoxScoreData.BoxState box_state;

    /**
     * Holds one entry per distinct column; a later ScorePeriod with the same column replaces the
     * earlier one.
     */
    public Map<BoxScoreBoxPeriod.Column, BoxScoreBoxPeriod> periods;

    public BoxScoreBoxData(Node node,
                           String homeTeam,
                           String awayTeam,
                           boolean hasReplays,
                           int numReplays,
                           BoxScoreData.BoxState box_state,
                           String homeTricode,
                           String awayTricode) {
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        this.hasReplays = hasReplays;
        this.numReplays = numReplays;
        this.homeTricode = homeTricode;
        this.awayTricode = awayTricode;
        this.box_state = box_state;

        state = node.getAttributeWithName(ATTR_STATE);

        hasOT = node.getBooleanAttributeWithName(ATTR_OT);

        periods = new HashMap<>();

        for(Node periodNode : node.getChildrenWithName(NODE_PER)) {
            BoxScoreBoxPeriod period = new BoxScoreBoxPeriod(periodNode);
            // The flag is sticky: it is set when any period reports super goals and never cleared,
            // so it stays false only when none do.
            if(period.hasSuperGoals)
                this.hasSuperGoals = true;

            periods.put(period.column, period);
        }
    }

    /**
     * Convenience form for callers that have no replay info: it delegates with hasReplays false
     * and numReplays 0.
     */
    public BoxScoreBoxData(Node node,
                           String homeTeam,
                           String awayTeam,
                           BoxScoreData.BoxState box_state,
                           String homeTricode,
                           String awayTricode)
    {
        this(node, homeTeam, awayTeam, false, 0, box_state, homeTricode, awayTricode);
    }

    /**
     * Looks up the period for the column, then returns its home or away string. The column must be
     * present in periods, because a missing key returns null and the field access on it throws.
     */
    public String getScore(BoxScoreBoxPeriod.Column column, Team team) {
        switch(team) {
            case HOME:
                return periods.get(column).home;
            case AWAY:
                return periods.get(column).away;
            default:
                return periods.get(column).home;
        }
    }

    public String getTeamName(Team team) {
        switch(team) {
            case HOME:
                return homeTeam;
            case AWAY:
                return awayTeam;
            default:
                return homeTeam;
        }
    }

    public String getTeamTricode(Team team) {
        switch(team) {
            case HOME:
                return homeTricode;
            case AWAY:
                return awayTricode;
            default:
                return homeTricode;
        }
    }

    public enum Sport {
        BASEBALL, FOOTBALL, BASKETBALL;

        /**
         * Case-sensitive substring match, checked in order: "Baseball" is tested first, then
         * "Basketball". For example "College Basketball" gives BASKETBALL, and any other text,
         * such as "Hockey", falls through to FOOTBALL.
         */
        public static Sport fromString(String str) {
            if (str.contains("Baseball")) {
                return BASEBALL;
            } else if (str.contains("Basketball")) {
                return BASKETBALL;
            } else {
                return FOOTBALL;
            }
        }
    }

    public enum Team {
        HOME, AWAY
    }

}
