/*
 * Holds the share texts and link for one item, each read as the text of a named child of the given
 * node.
 */
package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class SocialShareData implements Serializable
{
	private static final long serialVersionUID = 3314210707714415136L;
    private static final String NODE_FB = "Facebook";
    private static final String NODE_TEXT = "Text";
    private static final String NODE_TWITTER = "Twitter";
    private static final String NODE_URL = "SocialUrl";


    public String facebook;
    public String twitter;
    public String url;
    public String text;

    public SocialShareData(Node socialNode)
    {
        this.facebook = socialNode.getTextForChild(SocialShareData.NODE_FB);
        this.twitter = socialNode.getTextForChild(SocialShareData.NODE_TWITTER);
        // Taken from the SocialUrl child; MediaItem may later replace it with the media URL when
        // its own SocialUrl is empty.
        this.url = socialNode.getTextForChild(SocialShareData.NODE_URL);
        this.text = socialNode.getTextForChild(SocialShareData.NODE_TEXT);

    }
}
