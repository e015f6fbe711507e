package com.belravel.nba.mobile.twitter.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The team's Twitter feed: its tweets in order, and the hashtags a new tweet ends with.
 */
public class TwitterData extends ArrayList<Tweet>
{
    private static final long serialVersionUID = 1L;

    public String hashtags;

    /**
     * Tweets are the root's direct Tweet children, kept in feed order.
     */
    public TwitterData(Node root)
    {
        // Read once from the root node.
        hashtags = root.getTextForChild("Hashtags");
        for (Node tweet : root.getChildrenWithName("Tweet"))
            add(new Tweet(tweet));
    }
}
