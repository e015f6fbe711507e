/*
 * Turns a feed section node into a list of MediaItems under its Heading attribute, one item per
 * Item child, then sets one flag per content kind so callers can ask what the group holds without
 * scanning its items.
 */
package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A headed section of a media feed (a Section node with a Heading attribute and Item children).
 */
public class MediaGroup extends ArrayList<MediaItem>
{
    private static final long serialVersionUID = 1L;

    public String heading;
    public boolean hasNews, hasVideo, hasAudio, hasPhotos, hasBlogs;

    public MediaGroup(Node section)
    {
        heading = section.getAttributeWithName("Heading");
        for (Node item : section.getChildrenWithName("Item"))
            add(new MediaItem(item));
        // The flags are worked out once, after every item has been added, so items added to the
        // list later do not change them.
        hasNews = has(MediaItem.Type.NEWS);
        hasVideo = has(MediaItem.Type.VIDEO);
        hasAudio = has(MediaItem.Type.AUDIO);
        hasPhotos = has(MediaItem.Type.PHOTOS);
        hasBlogs = has(MediaItem.Type.BLOG);
    }

    /**
     * A MULTIPLE item counts for a kind when its typeMask shares a bit with that kind's bitmask;
     * the scan stops at the first match, and an empty group gives false.
     */
    private boolean has(MediaItem.Type type)
    {
        for (MediaItem item : this)
            if (item.type == type || (item.type == MediaItem.Type.MULTIPLE && (item.typeMask & type.getBitmask()) != 0))
                return true;
        return false;
    }
}
