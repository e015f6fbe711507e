package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One column of the period score grid (a quarter, overtime or the total) with both sides' scores.
 */
public class BoxScoreBoxPeriod implements Serializable {

    private static final long serialVersionUID = -3342097218561012964L;

    public enum Column {
        FIRST, SECOND, THIRD, FOURTH, OT, TOTAL;

        /**
         * "1" to "4" are the periods, "OT" overtime; anything else, including "T", is the total.
         */
        public static Column fromString(String str) {
            if ("1".equals(str)) return FIRST;
            if ("2".equals(str)) return SECOND;
            if ("3".equals(str)) return THIRD;
            if ("4".equals(str)) return FOURTH;
            // "OT" matches in any case, but the period numbers only exactly. "ot" gives OT, while
            // "5" or null gives TOTAL.
            if ("OT".equalsIgnoreCase(str)) return OT;
            return TOTAL;
        }
    }

    public Column column;
    /**
     * Both scores are the attribute text, not numbers.
     */
    public String home;
    public String away;
    public boolean hasSuperGoals;

    public BoxScoreBoxPeriod(Node node) {
        column = Column.fromString(node.getAttributeWithName("Period"));
        home = node.getAttributeWithName("Home");
        away = node.getAttributeWithName("Away");
        hasSuperGoals = node.getBooleanAttributeWithName("HasSuperGoals");
    }
}
