package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/**
 * The answer of the app version check: whether an update is available or required, and the
 * message to show.
 */
public class VersionData
{
    public boolean updateAvailable;
    public boolean updateRequired;
    public String message;

    public VersionData(Node node)
    {
        updateAvailable = node.getBooleanAttributeWithName("UpdateAvailable");
        updateRequired = node.getBooleanAttributeWithName("UpdateRequired");
        // The Message attribute wins; otherwise the text of a Message child is used.
        message = node.hasAttributeWithName("Message") ? node.getAttributeWithName("Message") : node.getTextForChild("Message");
    }
}
