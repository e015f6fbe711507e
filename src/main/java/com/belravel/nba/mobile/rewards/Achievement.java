package com.belravel.nba.mobile.rewards;

import com.belravel.common.android.xml.Node;

/**
 * An achievement the user earned; pointValue is the points it is worth, as an integer string.
 */
public class Achievement
{
    public String id;
    public String title;
    public String description;
    public String pointValue;
    public String imageUrl;

    public Achievement(Node n)
    {
        id = n.getTextForChild("Id");
        title = n.getTextForChild("Title");
        description = n.getTextForChild("Description");
        // Kept as the feed's string; a reader must parse it and cope with a missing or non-numeric
        // value.
        pointValue = n.getTextForChild("PointValue");
        imageUrl = n.getTextForChild("ImageUrl");
    }
}
