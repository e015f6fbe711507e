package com.belravel.nba.mobile.media.photos.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A photo gallery feed: its title, banner, and the photos (Photo children) in order.
 */
public class PhotoData extends ArrayList<Photo>
{
    private static final long serialVersionUID = 1L;

    public String title;
    public String bannerUrl;
    /** The gallery is of game replays: its banner is shown above the photos. */
    public boolean replay_photos;

    public PhotoData(Node node)
    {
        title = node.getTextForChild("Title");
        bannerUrl = node.getTextForChild("BannerUrl");
        // Read from a ReplayPhotos child element, not from an attribute like the media feed's
        // flags.
        replay_photos = node.getBooleanChildWithName("ReplayPhotos");
        // Photos keep the feed's order. A node with no Photo children gives an empty gallery.
        for (Node photo : node.getChildrenWithName("Photo"))
            add(new Photo(photo));
    }
}
