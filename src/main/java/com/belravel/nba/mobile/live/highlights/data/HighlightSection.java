package com.belravel.nba.mobile.live.highlights.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A headed section of the highlights feed (a Section node with a Heading attribute and Item
 * children).
 */
public class HighlightSection extends ArrayList<Highlight>
{
    private static final long serialVersionUID = 1L;

    public String heading;

    public HighlightSection(Node section)
    {
        // The heading becomes its own row above the section's highlights.
        heading = section.getAttributeWithName("Heading");
        // Items keep feed order. A section with no items still shows its heading.
        for (Node item : section.getChildrenWithName("Item"))
            add(new Highlight(item));
    }
}
