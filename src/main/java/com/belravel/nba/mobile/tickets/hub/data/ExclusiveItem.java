/*
 * Holds one exclusive media entry built from an XML Node: the constructor reads the id and a
 * one-letter type code from attributes, and the title, URLs and ad channel from child elements.
 * The nested Type enum converts between the letter codes, the enum constants and display labels.
 */
package com.belravel.nba.mobile.tickets.hub.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * Represents an item contained in the exclusive media part of the
 * ticketing hub
 *
 * this loosely corresponds to the Exclusive part of the hub loading
 *
 */
public class ExclusiveItem implements Serializable
{

    private static final long serialVersionUID = 8700158335903381862L;

    public String id;
    public String title;
    public String previewUrl;
    public String downloadUrl;
    public Type type;
    public String ad_channel;

    public enum Type {VIDEO, IMAGE, YCURL;
        /**
         * Maps a one-letter code to a Type. s must be non-null, and any code other than "V", "Y"
         * or "I", such as "X", falls back to YCURL.
         */
        public static Type fromString(String s) {
            if (s.equals("V")) {
                return VIDEO;
            } else if (s.equals("Y")) {
                return YCURL;
            } else if (s.equals("I")) {
                return IMAGE;
            } else {
                return YCURL;
            }
        }
        /**
         * This is the inverse of fromString for the three constants, so
         * fromString(String.valueOf(toChar(t))) returns t.
         */
        public static char toChar(Type t) {
            switch (t) {
                case VIDEO:
                    return 'V';
                case IMAGE:
                    return 'I';
                case YCURL:
                    return 'Y';
                default:
                    return 'Y';
            }
        }
        /**
         * Only VIDEO and IMAGE have a label; YCURL gives an empty string.
         */
        public static String stringValue(Type t) {
            switch (t) {
                case VIDEO:
                    return "Video";
                case IMAGE:
                    return "Image";
                default:
                    return "";
            }
        }
    };

    public ExclusiveItem(Node n)
    {
        this.id = n.getAttributeWithName("Id");
        this.type = Type.fromString(n.getAttributeWithName("Type"));

        this.title = n.getTextForChild("Title");
        this.previewUrl = n.getTextForChild("PreviewUrl");
        this.downloadUrl = n.getTextForChild("DownloadUrl");
        this.ad_channel = n.getTextForChild("AdChannel");
    }

}
