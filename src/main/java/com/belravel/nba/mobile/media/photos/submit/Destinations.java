package com.belravel.nba.mobile.media.photos.submit;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The photo upload destinations feed (Destination nodes), in order.
 */
public class Destinations extends ArrayList<Destination>
{
    private static final long serialVersionUID = 1L;

    public Destinations(Node root)
    {
        // Destinations keep the feed's order. A root with no Destination nodes gives an empty
        // list.
        for (Node n : root.getChildrenWithName("Destination"))
            add(new Destination(n));
    }
}
