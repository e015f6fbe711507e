/*
 * Holds one tweet. It is built either from an XML node's Id, User, Time, Content and ImageUrl
 * child texts, or copied field by field from a social hub post, whose type is not carried over.
 */
package com.belravel.nba.mobile.twitter.data;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.social.hub.SocialHubItem;

/**
 * One tweet of a feed: who posted it, when, its text and its picture.
 */
public class Tweet
{
    public String id;
    public String user;
    public String time;
    public String content;
    public String imageUrl;

    public Tweet(Node n)
    {
        id = n.getTextForChild("Id");
        user = n.getTextForChild("User");
        time = n.getTextForChild("Time");
        content = n.getTextForChild("Content");
        imageUrl = n.getTextForChild("ImageUrl");
    }

    public Tweet(SocialHubItem item)
    {
        id = item.id;
        user = item.user;
        time = item.time;
        content = item.content;
        imageUrl = item.imageUrl;
    }
}
