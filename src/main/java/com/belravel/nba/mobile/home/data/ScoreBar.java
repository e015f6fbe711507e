/*
 * Parses a score-bar node into display fields: Team objects built from the HomeTeam and AwayTeam
 * children, quarter, clock and line text from Times, the network, and a date and time derived from
 * an ISO 8601 Timestamp. The ScoreType and TimeType attributes are mapped to enums with defaults.
 * All parsing happens in the constructor, which fills the public fields.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScoreBar
{
    private static final String
    NODE_HOME = "HomeTeam",
    NODE_AWAY = "AwayTeam",

    NODE_TIMES = "Times",
    NODE_DATE = "Date",
    NODE_TIME = "Time",
    NODE_QUAR = "Quarter",
    NODE_LINE = "Line",
    NODE_CLOCK = "Clock",

    NODE_TIMESTAMP = "Timestamp",

    //attrs
    ATTR_T_SC = "ScoreType",
    ATTR_T_TI = "TimeType";



    public ScoreBar(Node node)
    {
        homeTeam = new Team(node.getChildWithName(NODE_HOME));
        awayTeam = new Team(node.getChildWithName(NODE_AWAY));

        Node timesNode = node.getChildWithName(NODE_TIMES);

        quarter = timesNode.getTextForChild(NODE_QUAR);
        clock = timesNode.getTextForChild(NODE_CLOCK);
        line = timesNode.getTextForChild(NODE_LINE);

        network = node.getTextForChild("Network");

        // If parsing fails, time and date become empty strings rather than null, and the enum
        // attributes below are still read.
        String timestampStr = node.getTextForChild(NODE_TIMESTAMP);

        try
        {
            Date widgetDate = DateFormatter.parseIso8601(timestampStr);
            // Both strings are uppercased with the default locale.
            time = DateFormatter.formatTime(widgetDate, false).toUpperCase(Locale.getDefault());
            // With the pattern "EEE',' MMM d" in an English locale, a Tuesday, March 5 gives "Tue,
            // Mar 5", which is uppercased to "TUE, MAR 5".
            date = DATE_FORMATTER_DOW_SHORTEST.format(widgetDate).toUpperCase(Locale.getDefault());
            DLog.v("Widget game date: " + date + " , time: " + time);
        }
        catch (ParseException e)
        {
            DLog.e("Error parsing widget game data from timestamp: " + timestampStr, e);
            time = "";
            date = "";
        }

        scoreType = ScoreType.fromString(node.getAttributeWithName(ATTR_T_SC));
        timeType = TimeType.fromString(node.getAttributeWithName(ATTR_T_TI));

    }

    //NODES
    public Team homeTeam;
    public Team awayTeam;

    public String quarter;
    public String clock;
    public String line;

    public String network;

    public String time;
    public String date;
    /**
     * One formatter built with the default locale is shared by every instance. SimpleDateFormat is
     * not synchronized, so constructing ScoreBars on several threads at once needs outside
     * coordination.
     */
    public final static SimpleDateFormat
            DATE_FORMATTER_DOW_SHORTEST = new SimpleDateFormat("EEE',' MMM d");

    //ATTRS (as enums)
    public ScoreType scoreType;
    public TimeType timeType;

    /** ENUM DEFINITIONS */


    public enum ScoreType
    {
        SCORE, LOGO;

        /**
         * Only "L" selects LOGO; every other non-null value gives SCORE.
         */
        public static ScoreType fromString(String s)
        {
            return s.equals("L") ? LOGO
                    : SCORE; //default
        }
    }

    public enum TimeType
    {
        PREVIEW, GAME, LINE;

        /**
         * "P" gives PREVIEW and "G" gives GAME; any other non-null value gives LINE.
         */
        public static TimeType fromString(String s)
        {
            return s.equals("P") ? PREVIEW
                    : s.equals("G") ? GAME
                    :LINE; //default
        }
    }
}
