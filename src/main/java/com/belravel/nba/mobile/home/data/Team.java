package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/**
 * A team of the score bar (HomeTeam or AwayTeam node): its tricode, name and score.
 */
public class Team
{
    public String triCode;
    public String name;
    public String score;

    public Team(Node node)
    {
        triCode = node.getAttributeWithName("TriCode");
        name = node.getAttributeWithName("Name");
        // The score stays a string as given; nothing parses it as a number.
        score = node.getAttributeWithName("Score");
    }
}
