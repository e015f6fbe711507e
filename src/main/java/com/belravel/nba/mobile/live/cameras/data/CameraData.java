package com.belravel.nba.mobile.live.cameras.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The camera angles of a live highlight (Angle nodes), in order.
 */
public class CameraData extends ArrayList<CameraAngle>
{
    private static final long serialVersionUID = 1L;

    public CameraData(Node node)
    {
        // Empty when the node has no Angle children; otherwise the angles keep feed order.
        for (Node n : node.getChildrenWithName("Angle"))
            add(new CameraAngle(n));
    }
}
