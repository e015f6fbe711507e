/*
 * Builds one serializable roster entry from an XML Node by copying named child texts into its own
 * fields and those inherited from SlideshowPhoto, so lists of these can travel as Intent extras.
 */
package com.belravel.nba.mobile.cheerleaders.roster;

import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.photos.slideshow.SlideshowPhoto;

import java.io.Serializable;

public class CheerleaderRosterPhoto extends SlideshowPhoto implements Serializable {

    private static final long serialVersionUID = -1241603766722173342L;

    /**
     * The name of the cheerleader
     */
    public String name;

    /**
     * Thumbnail url for cheerleader in the roster
     */
    public String thumbUrl;

    public CheerleaderRosterPhoto(Node node) {
        name = (node.getTextForChild("Name"));
        id = (node.getTextForChild("Id"));
        description = (node.getTextForChild("Description"));
        socialUrl = (node.getTextForChild("SocialUrl"));
        // Social is read as a whole child Node and handed to SocialShareData, unlike the plain
        // text fields around it.
        social = new SocialShareData(node.getChildWithName("Social"));
        imageUrl = (node.getTextForChild("ImageUrl"));
        thumbUrl = (node.getTextForChild("ThumbUrl"));
        purchaseUrl = (node.getTextForChild("PurchaseUrl"));
    }
}
