/*
 * Wraps a single icon URL read from the IconURL key; the URL stays null when the key is absent or
 * cannot be read.
 */
package com.belravel.nba.mobile.interactivemaps.ycVenueDataModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represents the complete information about a YCVenueIcon.
 */
public class YCVenueIcon {
    private String iconUrl;

    public YCVenueIcon() {
    }

    public YCVenueIcon(JSONObject venueIconObject){
        try {
            if(venueIconObject.has("IconURL"))
            iconUrl = venueIconObject.getString("IconURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
