package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One filter button of a media feed: the media type it filters by (Type attribute: ALL, N, V, A,
 * G or B).
 */
public class ButtonItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String type;

    public ButtonItem(Node button)
    {
        // This is the raw attribute text and is not checked against the listed values.
        type = button.getAttributeWithName("Type");
    }
}
