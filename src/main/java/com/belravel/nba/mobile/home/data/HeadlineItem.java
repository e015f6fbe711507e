package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/**
 * One headline page (an Item of HeadlineItems). The id names what the page shows: the game of a
 * box score, the event, the headline link, the media feed or the address of a web page.
 */
public class HeadlineItem implements Headline
{
    public String id;
    public HeadlineItemType type;
    public String leagueParam;
    public String title;
    public String subTitle;
    public String imageUrl;
    public String featureUrl;
    public boolean disableBlur;
    private boolean defaultItem;

    public HeadlineItem(Node node)
    {
        // String fields are kept as the attributes give them. What the id refers to depends on the
        // type.
        id = node.getAttributeWithName("Id");
        // Null when the Type attribute is missing or unknown.
        type = HeadlineItemType.fromString(node.getAttributeWithName("Type"));
        leagueParam = node.getAttributeWithName("League");
        title = node.getAttributeWithName("Title");
        subTitle = node.getAttributeWithName("SubTitle");
        imageUrl = node.getAttributeWithName("ImageUrl");
        featureUrl = node.getAttributeWithName("FeatureUrl");
        disableBlur = node.getBooleanAttributeWithName("DisableBlur");
        defaultItem = node.getBooleanAttributeWithName("Default");
    }

    @Override
    public boolean isDefault()
    {
        return defaultItem;
    }
}
