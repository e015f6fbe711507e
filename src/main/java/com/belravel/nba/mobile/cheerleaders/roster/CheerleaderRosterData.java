package com.belravel.nba.mobile.cheerleaders.roster;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The cheerleader roster: one photo entry (Cheerleader node) per cheerleader, in order.
 */
public class CheerleaderRosterData extends ArrayList<CheerleaderRosterPhoto>
{
    private static final long serialVersionUID = 1L;

    /**
     * Copies the given list's entries into a new roster.
     */
    public CheerleaderRosterData(ArrayList<CheerleaderRosterPhoto> photos)
    {
        super(photos);
    }

    public CheerleaderRosterData(Node node)
    {
        // Follows document order. With no Cheerleader children, the roster is empty.
        for (Node n : node.getChildrenWithName("Cheerleader"))
            add(new CheerleaderRosterPhoto(n));
    }
}
