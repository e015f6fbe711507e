/*
 * Reads one player-card stat entry from a node's attributes: a title, a graph type, the stat name,
 * and the stat value and maximum, each kept both as text and as a float. Every attribute is
 * optional; a missing one leaves its string field null and its float field at 0.
 */
package com.belravel.nba.mobile.statistics.player.data;

import android.support.annotation.Nullable;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class PlayerCardStatItem implements Serializable {

    /**
     * Null when the Type attribute is missing or matches none of the five known names.
     */
    @Nullable
    public @GraphType String graphType;
    public String title;
    public String stat;
    public String statValue;
    public float statValueNum;
    public String statMax;
    public float statMaxNum;

    public PlayerCardStatItem(Node node) {
        if (node.hasAttributeWithName("Title")) {
            title = node.getAttributeWithName("Title");
        }
        if (node.hasAttributeWithName("Type")) {
            // Each comparison is an exact, case-sensitive match, and the stored value is the
            // constant holding that same text.
            if (node.getAttributeWithName("Type").equals("Bar")) {
                graphType = GraphType.BAR;
            } else if (node.getAttributeWithName("Type").equals("PercentCircle")) {
                graphType = GraphType.PERCENT_CIRCLE;
            }else if (node.getAttributeWithName("Type").equals("Circle")) {
                graphType = GraphType.CIRCLE;
            }else if (node.getAttributeWithName("Type").equals("TextBox")) {
                graphType = GraphType.TEXT_BOX;
            }else if (node.getAttributeWithName("Type").equals("HalfCircle")) {
                graphType = GraphType.HALF_CIRCLE;
            }
        }
        if (node.hasAttributeWithName("Stat")) {
            stat = node.getAttributeWithName("Stat");
        }
        if (node.hasAttributeWithName("StatValue")) {
            statValue = node.getAttributeWithName("StatValue");
            // Text that does not parse leaves statValueNum at 0 while statValue keeps the raw
            // text, and the error is only printed; "12.5" gives 12.5f.
            try {
                statValueNum = Float.valueOf(statValue);
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        if (node.hasAttributeWithName("StatMax")) {
            statMax = node.getAttributeWithName("StatMax");
            try {
                // Same rule for the maximum: unparseable text leaves statMaxNum at 0 and statMax
                // holding the raw text.
                statMaxNum = Float.valueOf(statMax);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Marks graphType; its constants are the exact strings that the Type attribute is matched
     * against.
     */
    public @interface GraphType {
        String BAR = "Bar";
        String PERCENT_CIRCLE = "PercentCircle";
        String TEXT_BOX = "TextBox";
        String HALF_CIRCLE = "HalfCircle";
        String CIRCLE = "Circle";
    }
    
}
