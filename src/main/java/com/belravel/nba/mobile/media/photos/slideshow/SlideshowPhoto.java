/*
 * Holds one slideshow page as a Serializable value; the Photo constructor copies the photo and ad
 * fields one by one, and the no-argument one leaves every field at its default for the caller to
 * set.
 */
package com.belravel.nba.mobile.media.photos.slideshow;

import com.belravel.common.android.model.SocialShareData;
import com.belravel.nba.mobile.media.photos.data.Photo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A photo as the slideshow pages it: what it shows and shares, without bitmaps, so it can travel
 * in an intent.
 */
public class SlideshowPhoto implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String id;
    public String description;
    public String descriptionHTML;
    public String socialUrl;
    public SocialShareData social;
    public String imageUrl;
    public String purchaseUrl;

    public boolean isAd;
    public String doubleClickId;
    public String clickthroughUrl;
    /**
     * customParameters and slideShowTitle are not copied from a Photo and stay null unless set
     * afterwards.
     */
    public HashMap<String, String> customParameters;
    public String slideShowTitle;

    public SlideshowPhoto()
    {
    }

    public SlideshowPhoto(Photo p)
    {
        id = p.id;
        description = p.description;
        descriptionHTML = p.descriptionHTML;
        socialUrl = p.socialUrl;
        social = p.social;
        imageUrl = p.imageUrl;
        purchaseUrl = p.purchaseUrl;
        isAd = p.isAd;
        doubleClickId = p.doubleClickId;
        clickthroughUrl = p.clickthroughUrl;
    }
}
