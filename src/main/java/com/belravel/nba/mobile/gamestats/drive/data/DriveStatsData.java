package com.belravel.nba.mobile.gamestats.drive.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Drive feed of a game: all drives in order, and the drive featured on the home card (null when
 * the feed names none).
 */
public class DriveStatsData implements Serializable {

    private static final long serialVersionUID = -1652217431540322213L;

    public ArrayList<Drive> drives;
    public Drive featuredDrive;

    public DriveStatsData(Node node) {
        drives = new ArrayList<>(node.countChildrenWithName("Drive"));
        for (Node drive : node.getChildrenWithName("Drive"))
            drives.add(new Drive(drive));
        // Without a FeaturedDrive child this stays null. When present it is a separate Drive
        // object, not an entry of drives.
        if (node.hasChildWithName("FeaturedDrive"))
            featuredDrive = new Drive(node.getChildWithName("FeaturedDrive"));
    }
}
