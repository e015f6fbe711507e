package com.belravel.nba.mobile.live.highlights.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The highlights feed: its sections in order, and the text and image shown when there are none
 * (Unavailable node: Text, ImageUrl).
 */
public class HighlightData extends ArrayList<HighlightSection>
{
    private static final long serialVersionUID = 1L;

    /**
     * Null when the feed has no Unavailable node, in which case an empty list shows no message.
     */
    public String unavailable_text;
    public String unavailableImageUrl;

    public HighlightData(Node root)
    {
        // Sections keep feed order.
        for (Node section : root.getChildrenWithName("Section"))
            add(new HighlightSection(section));
        // The Unavailable node is optional; without it, both fields stay null.
        if (root.hasChildWithName("Unavailable"))
        {
            Node unavailable = root.getChildWithName("Unavailable");
            unavailable_text = unavailable.getTextForChild("Text");
            unavailableImageUrl = unavailable.getTextForChild("ImageUrl");
        }
    }
}
