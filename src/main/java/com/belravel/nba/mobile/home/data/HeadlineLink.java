package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/**
 * A headline page that is an image opening a link (a HeadlineLink node).
 */
public class HeadlineLink
{
    public String id;
    public String url;
    public String imageUrl;

    /**
     * Attributes are copied as text; nothing here checks that Url or ImageUrl is present.
     */
    public HeadlineLink(Node node)
    {
        id = node.getAttributeWithName("Id");
        url = node.getAttributeWithName("Url");
        imageUrl = node.getAttributeWithName("ImageUrl");
    }
}
