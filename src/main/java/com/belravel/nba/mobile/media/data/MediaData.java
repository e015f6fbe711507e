package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A media feed: its sections in order, and how the feed wants thumbnails shown (LargeImages,
 * TopCropImages attributes of the root) and its filter buttons.
 */
public class MediaData extends ArrayList<MediaGroup>
{
    private static final long serialVersionUID = 1L;

    public boolean hasLargeImages;
    public boolean topCropImages;
    public ButtonData buttons;

    public MediaData(Node root)
    {
        hasLargeImages = root.getBooleanAttributeWithName("LargeImages");
        topCropImages = root.getBooleanAttributeWithName("TopCropImages");
        // ButtonData treats a missing Buttons node as empty, so buttons is always set. Sections
        // keep the feed's order.
        buttons = new ButtonData(root.getChildWithName("Buttons"));
        for (Node section : root.getChildrenWithName("Section"))
            add(new MediaGroup(section));
    }
}
