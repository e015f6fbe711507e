package com.belravel.nba.mobile.live.highlights.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One replayable play of the highlights feed (an Item node): its id, title, time and the kind of
 * play.
 */
public class Highlight implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The kind of play, which picks its icon: a score, a defensive play, or another play. */
    public enum Type
    {
        /**
         * Any code that is unknown or missing reads as OTHER.
         */
        SCORE, DEFENSE, OTHER;

        /** Basketball play codes: made shots and dunks score; blocks and steals defend. */
        public static Type fromNbaString(String s)
        {
            if (s == null)
                return OTHER;
            // Codes match regardless of case, so "dunk" is SCORE.
            switch (s.toUpperCase())
            {
                case "2PT":
                case "3PT":
                case "FT":
                case "DUNK":
                    return SCORE;
                case "BLK":
                case "STL":
                    return DEFENSE;
                default:
                    return OTHER;
            }
        }

        /** Football play codes: touchdowns, field goals, extra points and safeties score; interceptions, fumbles and sacks defend. */
        public static Type fromNflString(String s)
        {
            if (s == null)
                return OTHER;
            switch (s.toUpperCase())
            {
                case "TD":
                case "FG":
                case "XP":
                case "SAF":
                    return SCORE;
                case "INT":
                case "FUM":
                case "SACK":
                    return DEFENSE;
                default:
                    return OTHER;
            }
        }
    }

    public String id;
    public String title;
    public String time;
    public String thumbUrl;
    public Type type;

    public Highlight(Node n)
    {
        id = n.getTextForChild("Id");
        title = n.getTextForChild("Title");
        time = n.getTextForChild("Time");
        thumbUrl = n.getTextForChild("ImageUrl");
        // The type comes from an attribute, while the other fields come from child elements. It is
        // always read with the basketball codes.
        type = Type.fromNbaString(n.getAttributeWithName("Type"));
    }
}
