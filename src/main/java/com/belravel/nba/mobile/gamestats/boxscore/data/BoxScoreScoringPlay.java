/*
 * Maps one scoring-play XML node onto plain public fields, with no derived values.
 */
package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class BoxScoreScoringPlay implements Serializable {

    private static final long serialVersionUID = -761654509270496443L;

    private static final String ATTR_TIME = "Time";
    private static final String ATTR_TEAM = "Team";
    private static final String ATTR_TYPE = "Type";
    private static final String ATTR_SCORE = "Score";
    private static final String ATTR_HOME = "IsHome";

    private static final String NODE_TITLE = "Title";
    private static final String NODE_DESCRIPTION = "Description";
    private static final String NODE_LOGO = "LogoUrl";
    private static final String NODE_PLAY = "Play";

    public String time;
    public String team;
    public String title;
    public String description;
    public String type;
    public String score;
    public String logo_url;
    public String text;
    public boolean isHome;

    /**
     * Time, Team, Type, Score and IsHome are read from attributes, while Title, Description,
     * LogoUrl and Play are read as child element text. The Play child's text goes into text, not
     * into a field named after it.
     */
    public BoxScoreScoringPlay(Node node) {
        time = node.getAttributeWithName(ATTR_TIME);
        team = node.getAttributeWithName(ATTR_TEAM);

        title = node.getTextForChild(NODE_TITLE);
        description = node.getTextForChild(NODE_DESCRIPTION);

        type = node.getAttributeWithName(ATTR_TYPE);

        score = node.getAttributeWithName(ATTR_SCORE);

        logo_url = node.getTextForChild(NODE_LOGO);

        text = node.getTextForChild(NODE_PLAY);

        isHome = node.getBooleanAttributeWithName(ATTR_HOME);
    }
}
