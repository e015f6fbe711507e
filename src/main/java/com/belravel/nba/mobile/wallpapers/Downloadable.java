package com.belravel.nba.mobile.wallpapers;

import com.belravel.common.android.xml.Node;

/**
 * An image the user can save to the device: a preview and the full-size file.
 */
public class Downloadable
{
    public String id;
    public String title;
    public String preview_url;
    public String download_url;

    /**
     * Each field is the text of the like-named child node; the constructor checks none of them.
     */
    public Downloadable(Node n)
    {
        id = n.getTextForChild("Id");
        title = n.getTextForChild("Title");
        preview_url = n.getTextForChild("PreviewUrl");
        download_url = n.getTextForChild("DownloadUrl");
    }
}
