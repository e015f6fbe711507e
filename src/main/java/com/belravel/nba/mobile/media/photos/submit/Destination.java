/*
 * Reads one photo-submission destination from its feed node: child texts give the id, titles,
 * description, input and email fields, and the Type attribute gives how photos are sent.
 */
package com.belravel.nba.mobile.media.photos.submit;

import com.belravel.common.android.xml.Node;

/**
 * Where fan photos go: uploaded to the photo server under the destination's id, or sent by email.
 */
public class Destination
{
    public enum Type
    {
        UPLOAD, EMAIL;

        public static Type fromString(String s)
        {
            // Case-insensitive: "Email" or "EMAIL" give EMAIL; any other value, including a null
            // or missing attribute, gives UPLOAD.
            return "email".equalsIgnoreCase(s) ? EMAIL : UPLOAD;
        }
    }

    public String id;
    public Type type;
    public String title;
    public String titlebar;
    public String description;
    public boolean showInputFields;
    public boolean disclaimer_enabled;
    public String disclaimer;
    public String email_address;
    public String email_subject;
    public String email_body;

    public Destination(Node n)
    {
        id = n.getTextForChild("Id");
        type = Type.fromString(n.getAttributeWithName("Type"));
        title = n.getTextForChild("Title");
        titlebar = n.getTextForChild("Titlebar");
        description = n.getTextForChild("Description");
        showInputFields = n.getBooleanChildWithName("ShowInputFields");
        disclaimer = n.getTextForChild("Disclaimer");
        // Derived rather than read: true only for a non-empty Disclaimer, so a missing or empty
        // one turns it off.
        disclaimer_enabled = disclaimer != null && disclaimer.length() > 0;
        email_address = n.getTextForChild("EmailAddress");
        email_subject = n.getTextForChild("EmailSubject");
        email_body = n.getTextForChild("EmailBody");
    }
}
