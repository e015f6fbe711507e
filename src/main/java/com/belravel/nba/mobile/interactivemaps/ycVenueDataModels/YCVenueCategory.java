/*
 * Models one venue category parsed from JSON, which can nest: each ChildCategories element is
 * parsed with this same constructor, so the tree can have any depth. Keys are read only if
 * present, and an icon is built only when its object also has IconURL.
 */
package com.belravel.nba.mobile.interactivemaps.ycVenueDataModels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represents the complete information about a YCVenueCategory.
 */
public class YCVenueCategory {
    private String name, displayName, primaryColor;
    private boolean expandable;
    private YCVenueIcon defaultIcon, selectedIcon, filterIcon;

    //If child categories exists then set this flag to true.
    private boolean hasChildCategories;
    /**
     * Null unless ChildCategories is present; then it holds one entry per array element.
     */
    private ArrayList<YCVenueCategory> childCategories;

    public YCVenueCategory() {
    }

    /**
     * A child whose own fields fail to parse is still added, partly filled, because its
     * constructor catches its own exception; an element that is not an object throws here instead
     * and ends the loop with the children added so far.
     */
    public YCVenueCategory(JSONObject venueCategoryObject){
        try {
            if(venueCategoryObject.has("Name"))
            name = venueCategoryObject.getString("Name");
            if(venueCategoryObject.has("DisplayName"))
            displayName = venueCategoryObject.getString("DisplayName");
            if(venueCategoryObject.has("Expandable"))
            expandable = venueCategoryObject.getBoolean("Expandable");
            if(venueCategoryObject.has("PrimaryColor"))
            primaryColor = venueCategoryObject.getString("PrimaryColor");
            // An icon object without IconURL leaves the icon null instead of creating a
            // YCVenueIcon whose URL is null.
            if(venueCategoryObject.has("DefaultIcon") && venueCategoryObject.getJSONObject("DefaultIcon").has("IconURL"))
            defaultIcon = new YCVenueIcon(venueCategoryObject.getJSONObject("DefaultIcon"));
            if(venueCategoryObject.has("SelectedIcon") && venueCategoryObject.getJSONObject("SelectedIcon").has("IconURL"))
            selectedIcon = new YCVenueIcon(venueCategoryObject.getJSONObject("SelectedIcon"));
            if(venueCategoryObject.has("FilterIcon") && venueCategoryObject.getJSONObject("FilterIcon").has("IconURL"))
            filterIcon = new YCVenueIcon(venueCategoryObject.getJSONObject("FilterIcon"));

            if(venueCategoryObject.has("ChildCategories")){
                // Set whenever the key exists, even for an empty array, so hasChildCategories can
                // be true while the list is empty.
                hasChildCategories = true;
                childCategories = new ArrayList<YCVenueCategory>();
                JSONArray jsonArray = venueCategoryObject.getJSONArray("ChildCategories");
                for(int i = 0; i < jsonArray.length(); i ++){
                    childCategories.add(new YCVenueCategory(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public YCVenueIcon getDefaultIcon() {
        return defaultIcon;
    }

    public YCVenueIcon getSelectedIcon() {
        return selectedIcon;
    }

    public YCVenueIcon getFilterIcon() {
        return filterIcon;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public ArrayList<YCVenueCategory> getChildCategories() {
        return childCategories;
    }

    public boolean hasChildCategories() {
        return hasChildCategories;
    }
}
