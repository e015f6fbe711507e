package com.belravel.nba.mobile.gamestats.drive.data;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.statistics.team.NamedValueStat;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One drive: the team, where it started and ended, when it started, how it ended, its stats
 * (NamedValue children) and its place on the field for the drive graphic.
 */
public class Drive implements Serializable {

    private static final long serialVersionUID = 3177964409712830591L;

    /**
     * Where the drive started and ended, as fractions of the field's length from the team's own
     * end zone.
     */
    public static class Graphic implements Serializable {
        private static final long serialVersionUID = -4922861960358204461L;
        public float start;
        public float end;

        public Graphic(Node node) {
            start = node.getFloatAttributeWithName("Start");
            end = node.getFloatAttributeWithName("End");
        }
    }

    public String id;
    public String team;
    public String from;
    public String to;
    public String start_time;
    public String final_play;
    public Graphic graphic;
    public ArrayList<NamedValueStat> stats;

    public Drive(Node node) {
        id = node.getAttributeWithName("Id");
        team = node.getAttributeWithName("Team");
        from = node.getAttributeWithName("From");
        to = node.getAttributeWithName("To");
        start_time = node.getAttributeWithName("StartTime");
        // FinalPlay is child text; the other strings are attributes.
        final_play = node.getTextForChild("FinalPlay");
        // Graphic is always built from the Graphic child, which gives the drive's place on the
        // field.
        graphic = new Graphic(node.getChildWithName("Graphic"));
        // Presized to the NamedValue children and filled in feed order.
        stats = new ArrayList<>(node.countChildrenWithName("NamedValue"));
        for (Node stat : node.getChildrenWithName("NamedValue"))
            stats.add(new NamedValueStat(stat));
    }
}
