/*
 * Reads one team's XML node. Identity, record, score, logo and ladder values come straight from
 * attributes, possession and timeouts are parsed into typed fields, and the Result entries under
 * the Last child fill lastResults.
 */
package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a team with its id, team name, score, etc
 */
public class BoxScoreTeam implements Serializable {

    private static final long serialVersionUID = 7638727977162841511L;

    public String id;
    public String full_name;
    public String triCode;
    public String name;
    public String record;
    public String score;
    public String scoreDetail;
    public String logoUrl;
    public String logoId;
    public String fouls;
    /**
     * Falls back to 0, the default passed to getIntAttributeWithName, when Timeouts is not given.
     */
    public int timeouts;
    public String ladderPosition;
    public boolean hasPossession;

    /**
     * Holds the Value attribute of each Result under the Last child, in XML order.
     */
    public List<String> lastResults;

    private static final String ATTR_FULL_NAME = "FullName";
    private static final String ATTR_TRI = "TriCode";
    private static final String ATTR_MASCOT = "Name";
    private static final String ATTR_REC = "Record";
    private static final String ATTR_FOULS = "Fouls";
    private static final String ATTR_TIMEOUTS = "Timeouts";

    public BoxScoreTeam(Node node) {

        // Allocated before any parsing so that the list is never null, even when there are no
        // Result children.
        lastResults = new ArrayList<>();

        id = node.getAttributeWithName("Id");
        full_name = node.getAttributeWithName(ATTR_FULL_NAME);
        triCode = node.getAttributeWithName(ATTR_TRI);
        name = node.getAttributeWithName(ATTR_MASCOT);

        record = node.getAttributeWithName(ATTR_REC);
        score = node.getAttributeWithName("Score");
        scoreDetail = node.getAttributeWithName("ScoreDetail");

        logoUrl = node.getAttributeWithName("LogoUrl");
        logoId = node.getAttributeWithName("LogoId");

        fouls = node.getAttributeWithName(ATTR_FOULS);

        ladderPosition = node.getAttributeWithName("LadderPosition");

        hasPossession = node.getBooleanAttributeWithName("Poss");

        timeouts = node.getIntAttributeWithName(ATTR_TIMEOUTS, 0);

        Node winLossNode = node.getChildWithName("Last");
        for(Node resultNode : winLossNode.getChildrenWithName("Result")) {
            lastResults.add(resultNode.getAttributeWithName("Value"));
        }
    }
}
