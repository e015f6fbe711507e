/*
 * Holds one gallery photo or one ad page for the slideshow. Feed photos are built from a parsed
 * XML node, one child element per field. Ads are built through a chain of constructors that each
 * fill a few more ad fields and mark the entry as an ad.
 */
package com.belravel.nba.mobile.media.photos.data;

import android.graphics.Bitmap;

import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.xml.Node;

public class Photo {

    public String description;
    public String descriptionHTML;
    public String id;
    public String socialUrl;
    public SocialShareData social;

    public String imageUrl;
    public String thumbUrl;
    public String purchaseUrl;
    private static final String NODE_ID = "Id";
    private static final String NODE_DESC = "Description";
    private static final String NODE_DESC_HTML = "DescriptionHTML";
    private static final String NODE_SOCIAL_URL = "SocialUrl";
    private static final String NODE_SOCIAL = "Social";
    private static final String NODE_IMG = "ImageUrl";
    private static final String NODE_THUMB = "ThumbUrl";
    public Bitmap thumb;					//local element


    /**
     * Set to true only by the ad constructors; the Node constructor leaves it false.
     */
    public boolean isAd = false;
    public String doubleClickId;
    public String clickthroughUrl;
    public int index;

    public Bitmap image;
    public int counter;


    /**
     * Each field is copied from the text of the matching child element, and the social share data
     * comes from the "Social" child node.
     */
    public Photo(Node node)
    {
        id = node.getTextForChild(NODE_ID);
        description = node.getTextForChild(NODE_DESC);
        descriptionHTML = node.getTextForChild(NODE_DESC_HTML);
        socialUrl = node.getTextForChild(NODE_SOCIAL_URL);
        social = new SocialShareData(node.getChildWithName(NODE_SOCIAL));
        imageUrl = node.getTextForChild(NODE_IMG);
        thumbUrl = node.getTextForChild(NODE_THUMB);
        // Unlike the other fields, this child name is written inline rather than taken from a
        // constant.
        purchaseUrl = node.getTextForChild("PurchaseUrl");
    }

    /**
     * Base ad constructor: the ad image also serves as its thumbnail, and index holds the ad's
     * position among ads.
     */
    public Photo(String imageUrl, int index) {


        this.imageUrl = imageUrl;

        thumbUrl = imageUrl;

        isAd = true;
        this.index = index;
    }

    /**
     * Chains to the base ad constructor, then adds the ad id and clickthrough target.
     */
    public Photo(String imageUrl, String clickthroughUrl, String id, int index) {
        this(imageUrl,  index);
        this.id = id;
        this.clickthroughUrl = clickthroughUrl;
    }

    /**
     * Chains through the clickthrough constructor and adds the ad-server unit id that the
     * slideshow adapter uses to show a live ad.
     */
    public Photo(String imageUrl, String doubleClickId, String clickthroughUrl,  String id, int index) {
        this(imageUrl, clickthroughUrl, id, index);
        this.doubleClickId = doubleClickId;
    }
}
