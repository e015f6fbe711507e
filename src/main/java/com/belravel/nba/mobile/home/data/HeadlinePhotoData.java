package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The background photos of the home headline (Photo children), shown in turn, and how much to
 * blur them (BlurRadius attribute, 0 for none).
 */
public class HeadlinePhotoData extends ArrayList<HeadlinePhotoData.HeadlinePhoto>
{
    public static class HeadlinePhoto
    {
        public String url;
        public String blurredUrl;

        HeadlinePhoto(Node node)
        {
            url = node.getAttributeWithName("Url");
            blurredUrl = node.getAttributeWithName("BlurredUrl");
        }
    }

    public int blurRadius;
    private int next;

    public HeadlinePhotoData(Node node)
    {
        blurRadius = node.getIntAttributeWithName("BlurRadius", 0);
        for (Node n : node.getChildrenWithName("Photo"))
            add(new HeadlinePhoto(n));
    }

    /** The next photo, starting over after the last. */
    public HeadlinePhoto nextPhoto()
    {
        // The modulo keeps the index in range even if the list shrank. With 3 photos, next goes 0,
        // 1, 2, 0.
        HeadlinePhoto photo = get(next % size());
        next = (next + 1) % size();
        return photo;
    }
}
