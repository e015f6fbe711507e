/*
 * Parses one View node of a card layout document into a data model with public fields. The fields
 * hold the type, an id that falls back to a caller-supplied id, the layout size and a background
 * style. They also hold text fields, a primary URL with optional alternatives, runtime URL
 * parameters, and ride-share details for the Uber type. Once the object is built, pickValidUrl can
 * be called with a Context. It replaces URL with the first alternative that the shared
 * YCUrlResolver reports as supported, or else reports on the primary URL.
 */
package com.belravel.nba.mobile.home.cards;

import android.content.Context;
import android.text.TextUtils;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.home.cards.view_extension.RideShareInfo;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.util.ArrayList;

/**
 *  Base type of view data model, parsed from a <View> node
 */
public class View {

    /**
     * The Type attribute must match one of these constant names exactly, case included, because
     * the constructor uses valueOf; an unknown name leaves type null.
     */
    public enum ViewType { StyledButton, Player, GameMatchup, ShotTracker, GameFlow, Thumbnail, Standings, Drive, MenuItem, Uber }

    public String id;
    public String title;
    public String description;
    public String imageUrl;
    /**
     * Parsed from the URL child; pickValidUrl may overwrite it with an entry from urls.
     */
    public String URL;
    /**
     * Alternative URLs in document order; null when the node has no URLs child.
     */
    public String[] urls;
    /**
     * Null when there is no URLParams child; otherwise one entry per Entry child.
     */
    public URLParam[] URLParams;
    public String analyticsId;

    /**
     * Stays empty unless a Style child gives a BackgroundType of Default or None.
     */
    public String shadowType = "";
    /**
     * Filled from the InternalName child.
     */
    public String accessibilityString = "";

    public ViewType type;

    /**
     * -1 means no size was given, either because there is no Layout child or because the Width or
     * Height attribute is missing.
     */
    public int layoutWidth = -1;
    public int layoutHeight = -1;

    /**
     * Set only for views whose type is Uber; null otherwise.
     */
    public RideShareInfo rideShareInfo;

    /**
     * Picks the first supported URL from the URL list as this View's URL, falling back to the single URL
     * @param context
     * @return whether the chosen URL is supported
     */
    public boolean pickValidUrl(Context context) {

        // Alternatives are tried in order and the first supported one wins. For example, with urls
        // {a, b} where only b is supported, URL becomes b and the method returns true.
        if(this.urls != null) {
            for(String curl: urls) {
                DLog.v("CARDS","checking ycurl: " + curl);

                YCUrl ycurl = new YCUrl(curl);
                if(YCUrlResolver.get().isYCUrlSupported(ycurl, context)) {
                    this.URL = curl;
                    return true;
                }
            }
        }

        // Reached when urls is null or empty, or when none of its entries is supported; URL keeps
        // its parsed value, and that value's support is the result.
        DLog.v("CARDS", "checking ycurl: " + URL);
        return YCUrlResolver.get().isYCUrlSupported(new YCUrl(this.URL), context);
    }

    public View(Node viewNode, String backupId) {
        try {
            // valueOf throws IllegalArgumentException for an unknown name; it is caught below so
            // the rest of the node is still parsed.
            this.type = ViewType.valueOf(viewNode.getAttributeWithName("Type"));
        } catch (IllegalArgumentException iae) {
            this.type = null;
            iae.printStackTrace();
        }
        //use the backupId index as a back up if we dont have a specific ID
        this.id = viewNode.getAttributeWithName("ID");
        // TextUtils.isEmpty treats both null and "" as missing, so an empty ID attribute also
        // falls back to backupId.
        if(TextUtils.isEmpty(this.id)){
            this.id=backupId;
        }
        if (viewNode.hasChildWithName("Layout")) {
            Node layoutNode = viewNode.getChildWithName("Layout");
            Node sizeNode = layoutNode.getChildWithName("Size");
            // The -1 defaults keep the unset marker when the attribute is absent.
            this.layoutWidth = sizeNode.getIntAttributeWithName("Width", -1);
            this.layoutHeight = sizeNode.getIntAttributeWithName("Height", -1);
        }

        if(viewNode.hasChildWithName("Style")){
            Node styleNode = viewNode.getChildWithName("Style");
            shadowType = parseBackgroundType(styleNode.getTextForChild("BackgroundType"));
        }

        this.title = viewNode.getTextForChild("Title");
        this.description = viewNode.getTextForChild("Description");
        this.imageUrl = viewNode.getTextForChild("ImageURL");

        this.URL = viewNode.getTextForChild("URL");

        this.analyticsId = viewNode.getTextForChild("AnalyticsID");

        //parse the list of alternative urls
        int index = 0;
        if(viewNode.hasChildWithName("URLs")) {
            Node URLsNode = viewNode.getChildWithName("URLs");
            ArrayList<Node> urlNodes = URLsNode.getChildrenWithName("URL");
            // The array is sized from the node list, so each URL child fills the slot at its own
            // position.
            this.urls = new String[urlNodes.size()];
            for(int i = 0; i < urlNodes.size(); i++){
                this.urls[i] = urlNodes.get(i).text;
            }
        }

        //parse out runtime URL params
        if(viewNode.hasChildWithName("URLParams")){
            Node urlParamsNode = viewNode.getChildWithName("URLParams");
            // The array is sized by countChildrenWithName but filled by iterating
            // getChildrenWithName with index, so the two must yield the same entries for the
            // writes to stay in bounds.
            this.URLParams = new URLParam[urlParamsNode.countChildrenWithName("Entry")];
            for(Node entry: urlParamsNode.getChildrenWithName("Entry")){
                this.URLParams[index] = new URLParam(entry);
                index++;
            }
        }

        this.accessibilityString = viewNode.getTextForChild("InternalName");

        // Ride-share details are read from this same node, but only for the Uber type.
        if(type == ViewType.Uber)
            this.rideShareInfo = new RideShareInfo(viewNode);
    }

    /**
     * Maps the raw text to one of the recognised values or an empty string.
     */
    public String parseBackgroundType(String backgroundType){
        // Matching is exact and case-sensitive, so for example "default" maps to the empty string.
        switch (backgroundType){
            case "Default":
                return "Default";
            case "None":
                return "None";
            default:
                return "";
        }
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing View; key and
     * value are package-private.
     */
    public class URLParam {
        String key;
        String value;

        public URLParam(Node entryNode){
            key = entryNode.getTextForChild("Key");
            value = entryNode.getTextForChild("Value");
        }
    }
}
