package com.belravel.nba.mobile.home.data;

/**
 * What a headline page shows, from the Type attribute of its Item node; unknown types give null.
 */
public enum HeadlineItemType
{
    BOXSCORE, EVENT, WEBSITE, HEADLINELINK, MEDIA, BLANK, KEYDATES, DRAFT;

    public static HeadlineItemType fromString(String s)
    {
        for (HeadlineItemType t : values())
            if (t.name().equalsIgnoreCase(s))
                return t;
        return null;
    }
}
