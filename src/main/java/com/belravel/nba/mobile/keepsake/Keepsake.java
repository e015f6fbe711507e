/*
 * Holds one keepsake read from an XML node: its id, preview and thumbnail image URLs, a WARP or
 * OVERLAY type and social-share data. It is Serializable so that lists of keepsakes can be stored
 * in Bundles.
 */
package com.belravel.nba.mobile.keepsake;

import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class Keepsake implements Serializable {

    private static final long serialVersionUID = -1830547291139161025L;
    public enum Type {
        WARP, OVERLAY;
        /**
         * Maps the one-letter type code: "W" gives WARP, "O" and "F" both give OVERLAY, and any
         * other code falls back to WARP. A null code makes the String switch throw
         * NullPointerException.
         */
        public static Type fromString(String s) {
            switch (s) {
                case "W":
                    return WARP;
                case "O":
                    return OVERLAY;
                case "F":
                    return OVERLAY;
                default:
                    return WARP;
            }
        }
    }

    String id;
    String preview_url;
    String thumb_url;
    Type type;
    SocialShareData social;

    public Keepsake(Node node) {
        this.id = node.getAttributeWithName("Id");
        this.preview_url = node.getTextForChild("PreviewUrl");
        // Without a ThumbnailUrl child, the preview URL is used as the thumbnail as well.
        if (node.hasChildWithName("ThumbnailUrl")) {
            this.thumb_url = node.getTextForChild("ThumbnailUrl");
        } else {
            this.thumb_url = preview_url;
        }

        this.type = Type.fromString(node.getAttributeWithName("Type"));
        social = new SocialShareData(node.getChildWithName("Social"));
    }

    @Override
    public String toString() {
        return "Keepsake{" +
                "id='" + id + '\'' +
                ", preview_url='" + preview_url + '\'' +
                ", thumb_url='" + thumb_url + '\'' +
                ", type=" + type +
                ", social=" + social +
                '}';
    }
}
