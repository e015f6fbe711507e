/*
 * Builds one injured player from an XML node. The name, injury, number, id and status come from
 * attributes, and the practice status for three days comes from child elements. The status is
 * shortened to a short label: for example, "Questionable - ankle" becomes "QUEST", "Doubtful"
 * becomes "DOUBT", "Probable" becomes "PROB", anything starting with "Unknown" becomes "?", and
 * any other text is returned fully uppercased.
 */
package com.belravel.nba.mobile.injury;

import com.belravel.common.android.xml.Node;

import java.util.Locale;

public class InjuryPlayer {

    private static final String ATTR_NAME = "Name";
    private static final String ATTR_INJURY = "Injury";
    private static final String ATTR_NUMBER = "Number";
    private static final String ATTR_ID = "Id";

    public String name;
    public String injury;
    public String number;
    public String id;
    public PracticeStatus wed;
    public PracticeStatus thu;
    public PracticeStatus fri;
    public String week_status;

    public InjuryPlayer(Node node) {

        name = node.getAttributeWithName(ATTR_NAME);
        injury = node.getAttributeWithName(ATTR_INJURY);
        number = node.getAttributeWithName(ATTR_NUMBER);
        id = node.getAttributeWithName(ATTR_ID);

        wed = PracticeStatus.fromString(node.getTextForChild("Wed"));
        thu = PracticeStatus.fromString(node.getTextForChild("Thu"));
        fri = PracticeStatus.fromString(node.getTextForChild("Fri"));

        week_status = statusString(node.getAttributeWithName("Status"));
    }

    private String statusString(String status) {

        // Matching is by prefix on the uppercased text, so trailing detail after the keyword does
        // not affect the result.
        if (status.toUpperCase(Locale.US).startsWith("QUESTIONABLE")) {
            return "QUEST";
        } else if (status.toUpperCase(Locale.US).startsWith("DOUBTFUL")) {
            return "DOUBT";
        } else if (status.toUpperCase(Locale.US).startsWith("PROBABLE")) {
            return "PROB";
        } else if (status.toUpperCase(Locale.US).startsWith("UNKNOWN")) {
            return "?";
        }
        return status.toUpperCase();

    }

    public enum PracticeStatus {
        NONE, LIMITED, FULL, UNKNOWN;

        /**
         * Only "N", "L" and "U" match exactly and case-sensitively, so "F", lowercase "n", an
         * empty string or any other text all map to FULL.
         */
        public static PracticeStatus fromString(String text) {
            if (text.equals("N"))
                return NONE;
            else if (text.equals("L"))
                return LIMITED;
            else if (text.equals("U"))
                return UNKNOWN;
            else
                return FULL;
        }
    }

}
