package com.belravel.nba.mobile.live.cameras.data;

import android.graphics.Bitmap;

import com.belravel.common.android.xml.Node;

/**
 * One camera of a live highlight: its name, its stream and its thumbnail (fetched later).
 */
public class CameraAngle
{
    /**
     * Also becomes the id of the media item played for this angle.
     */
    public String id;
    public String title;
    public String url;
    public String thumbUrl;
    /**
     * Null until the thumbnail at thumbUrl has been fetched.
     */
    public Bitmap thumb;

    public CameraAngle(Node n)
    {
        id = n.getTextForChild("Id");
        title = n.getTextForChild("Title");
        url = n.getTextForChild("Url");
        thumbUrl = n.getTextForChild("ThumbUrl");
    }
}
