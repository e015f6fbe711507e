/*
 * Holds a rewards message's title and message, read from the Title and Message child texts of a
 * feed node.
 */
package com.belravel.nba.mobile.rewards;

import com.belravel.common.android.xml.Node;

/**
 * A rewards message for the user.
 */
public class Notification
{
    public String title;
    public String message;

    public Notification(Node n)
    {
        title = n.getTextForChild("Title");
        message = n.getTextForChild("Message");
    }
}
