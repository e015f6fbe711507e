package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The key dates of the off-season (KeyDate children of the Offseason node), in feed order.
 */
public class OffseasonData extends ArrayList<KeyDate>
{
    public OffseasonData(Node node)
    {
        // No KeyDate children leaves the list empty.
        for (Node n : node.getChildrenWithName("KeyDate"))
            add(new KeyDate(n));
    }
}
