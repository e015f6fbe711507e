package com.belravel.nba.mobile.social.hub;

/**
 * A row of the social hub list.
 */
public class SocialRow
{
    public enum Type
    {
        TWITTER, HOME_TWITTER
    }

    public Type type;
    public SocialHubItem item;

    /**
     * Rows built here are always TWITTER; this constructor never sets HOME_TWITTER.
     */
    public SocialRow(SocialHubItem item)
    {
        this.item = item;
        this.type = Type.TWITTER;
    }
}
