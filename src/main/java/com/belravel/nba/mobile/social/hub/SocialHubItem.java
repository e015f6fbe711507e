/*
 * Builds one social post from a JSON object and maps its type string to a fixed set of networks.
 * Missing keys read as empty strings, except the image, which stays null when absent.
 */
package com.belravel.nba.mobile.social.hub;

import org.json.JSONObject;

/**
 * A post of a social stream (a JSON object: id, type, user, time, content, image).
 */
public class SocialHubItem
{
    public enum Type
    {
        TWITTER, INSTAGRAM, FACEBOOK, OTHER;

        public static Type fromString(String s)
        {
            // Matching ignores case, so "Twitter" and "TWITTER" both give TWITTER; null, empty or
            // unknown strings all fall through to OTHER.
            if ("twitter".equalsIgnoreCase(s)) return TWITTER;
            if ("instagram".equalsIgnoreCase(s)) return INSTAGRAM;
            if ("facebook".equalsIgnoreCase(s)) return FACEBOOK;
            return OTHER;
        }
    }

    public String id;
    public Type type;
    public String user;
    public String time;
    public String content;
    public String imageUrl;

    public SocialHubItem(JSONObject o)
    {
        id = o.optString("id");
        type = Type.fromString(o.optString("type"));
        user = o.optString("user");
        time = o.optString("time");
        content = o.optString("content");
        imageUrl = o.optString("image", null);
    }
}
