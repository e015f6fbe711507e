/*
 * Describes one entry of a watch/listen list, made up of its type, text, optional URL and id,
 * together with geofence and unavailability alert details read from its XML node. The
 * market-status and fencing accessors all read the Fence built by the node constructor. They apply
 * only to items parsed from a node, because the four-argument constructor leaves fence unset.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.radio.Fence;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;

public class WatchListenItem {

    /**
     * Returns true unless the fence reports UNKNOWN.
     */
    public boolean marketStatusKnownForStream(){
        return (fence.marketStatus != BaseConfig.MarketMode.UNKNOWN);
    }

    /**
     * Returns true only for IN_MARKET; UNKNOWN and every other mode give false.
     */
    public boolean inMarketForStream(){
        return (fence.marketStatus == BaseConfig.MarketMode.IN_MARKET);
    }

    public BaseConfig.MarketMode marketStatusForStream(){
        return fence.marketStatus;
    }

    public boolean isStreamFenced() {
        return fence.enabled;
    }

    private Type type;
    private String text;
    private YCUrl ycUrl;
    private String id;
    private Fence fence;
    /**
     * Copied once from the Fence's alert title and description at construction.
     */
    public String fenceAlertTitle, fenceAlertMessage;
    public boolean unavailable;
    public String unavailableAlertTitle, unavailableAlertMessage;

    public WatchListenItem(Node node) {
        // Unrecognised type strings default to BODY.
        type = Type.fromString(node.getAttributeWithName("Type"));
        text = node.getTextForChild("Text");

        // ycUrl is set only when a Url child exists; otherwise it stays null until setYcUrl is
        // called.
        if(node.hasChildWithName("Url")) {
            ycUrl = new YCUrl(node.getTextForChild("Url"));
        }

        // The id comes from the Id attribute, or else from what the URL's getQueryParameter("id")
        // returns, or else is null when there is neither an attribute nor a URL.
        if(node.hasAttributeWithName("Id")) {
            id = node.getAttributeWithName("Id");
        } else {
            id = ycUrl != null ? ycUrl.getQueryParameter("id") : null;
        }

        fence = new Fence(node.getChildWithName("Fence"));
        fenceAlertTitle = fence.alertTitle;
        fenceAlertMessage = fence.alertDescription;

        // The flag and the alert title and description come from the Unavailable child and its
        // nested Alert child.
        unavailable = node.getChildWithName("Unavailable").getBooleanAttributeWithName("Unavailable");
        unavailableAlertTitle = node.getChildWithName("Unavailable").getChildWithName("Alert").getTextForChild("Title");
        unavailableAlertMessage = node.getChildWithName("Unavailable").getChildWithName("Alert").getTextForChild("Description");

    }

    /**
     * fence and the alert fields stay unset, and unavailable stays false.
     */
    public WatchListenItem(Type type, YCUrl ycUrl, String id, String text) {
        this.type = type;
        this.text = text;
        this.ycUrl = ycUrl;
        this.id = id;
    }

    public YCUrl getYcUrl() {
        // Never returns null. A missing URL yields a fresh YCUrl built from an empty string, and
        // that object is not stored.
        return ycUrl == null ? new YCUrl("") : ycUrl;
    }

    public void setYcUrl(YCUrl ycUrl) {
        this.ycUrl = ycUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public enum Type {
        HEADER, BUTTON, RADIO_BUTTON, BODY;

        /**
         * Matching is exact and case-sensitive, so "header" falls back to BODY. A null argument
         * throws NullPointerException in the switch.
         */
        public static Type fromString(String s) {
            Type type = BODY; //default
            switch (s) {
                case "Header":
                    type = HEADER;
                    break;
                case "Button":
                    type = BUTTON;
                    break;
                case "RadioButton":
                    type = RADIO_BUTTON;
                    break;
                case "Body":
                    type = BODY;
                    break;
            }
            return type;
        }


    }

    public String getId() {
        return id;
    }
}
