package com.belravel.nba.mobile.util;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One Item of a submenu config: its title, image and link. The link's feature gives the entry's
 * type; keepsake entries marked HighMemory are shown only on memory-rich devices.
 */
public class SubMenuEntry implements Serializable {

    public enum SubMenuEntryType {
        LINK,
        KEEPSAKE
    }

    public String title;
    public String image_url;
    public String url;
    public SubMenuEntryType type;
    public boolean high_memory;

    public SubMenuEntry(Node n) {
        title = n.getAttributeWithName("Title");
        image_url = n.getAttributeWithName("Image");
        url = n.getAttributeWithName("Url");
        // Read for every entry, keepsake or not.
        high_memory = n.getBooleanAttributeWithName("HighMemory");
        // Any feature other than KEEPSAKE makes a LINK entry.
        type = new YCUrl(url).isBelraVelFeature("KEEPSAKE") ? SubMenuEntryType.KEEPSAKE : SubMenuEntryType.LINK;
    }
}
