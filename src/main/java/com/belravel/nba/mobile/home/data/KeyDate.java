package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/**
 * A key date of the off-season (a KeyDate node): what happens and when, as display text.
 */
public class KeyDate
{
    public String title;
    public String date;

    public KeyDate(Node node)
    {
        title = node.getAttributeWithName("Title");
        // The date stays as display text; nothing parses it.
        date = node.getAttributeWithName("Date");
    }
}
