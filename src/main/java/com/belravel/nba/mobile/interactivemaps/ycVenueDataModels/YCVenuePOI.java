/*
 * Models one point of interest parsed from JSON, with icon bitmaps, size and action text added
 * afterwards through setters. Both search methods match a query against the keywords as a
 * case-insensitive substring; the second does so only when categoryId names the given category or
 * one of its children. toGroundOverlayOptions looks up the bitmap for categoryId and builds ground
 * overlay options from it.
 */
package com.belravel.nba.mobile.interactivemaps.ycVenueDataModels;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represents the complete information about POIs of a venue.
 */
public class YCVenuePOI {
    /**
     * size is never read from JSON; it is set only through setSize.
     */
    private String id, title, subtitle, level, location, levelId,type, categoryId, size;
    private String actionText,actionUrl;
    private Bitmap defaultIcon, selectedIcon;
    private LatLng coordinate;
    private ArrayList<String> keywords, levelIds;

    public YCVenuePOI() {
    }

    /**
     * A JSONException stops the remaining reads. For example, a Keywords value that is not an
     * array leaves keywords as an empty list, since the list is created before getJSONArray
     * throws, and LevelIds is never read.
     */
    public YCVenuePOI(JSONObject venuePOIObject){
        try{
            if(venuePOIObject.has("Id"))
            id = venuePOIObject.getString("Id");
            if(venuePOIObject.has("Type"))
            type = venuePOIObject.getString("Type");
            if(venuePOIObject.has("Title"))
            title = venuePOIObject.getString("Title");
            if(venuePOIObject.has("Subtitle"))
            subtitle = venuePOIObject.getString("Subtitle");
            if(venuePOIObject.has("Level"))
            level = venuePOIObject.getString("Level");
            if(venuePOIObject.has("Location"))
            location = venuePOIObject.getString("Location");
            if(venuePOIObject.has("LevelId"))
            levelId = venuePOIObject.getString("LevelId");
            if(venuePOIObject.has("CategoryId"))
            categoryId = venuePOIObject.getString("CategoryId");
            // Latitude and Longitude are strings parsed with Double.parseDouble; without
            // Coordinate the field stays null.
            if(venuePOIObject.has("Coordinate"))
            coordinate = new LatLng(Double.parseDouble(venuePOIObject.getJSONObject("Coordinate").getString("Latitude")), Double.parseDouble(venuePOIObject.getJSONObject("Coordinate").getString("Longitude")));
            // keywords stays null without "Keywords", and the search methods then return
            // false.
            if(venuePOIObject.has("Keywords")) {
                keywords = new ArrayList<String>();
                JSONArray jsonArray = venuePOIObject.getJSONArray("Keywords");
                for(int i = 0; i < jsonArray.length(); i++){
                    keywords.add(jsonArray.getString(i));
                }
            }
            // Kept apart from the single LevelId string; both can be present at once.
            if(venuePOIObject.has("LevelIds")) {
                levelIds = new ArrayList<String>();
                JSONArray jsonArray = venuePOIObject.getJSONArray("LevelIds");
                for(int i = 0; i < jsonArray.length(); i++){
                    levelIds.add(jsonArray.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    public String getLevelId() {
        return levelId;
    }

    public ArrayList<String> getLevelIds() {
        return levelIds;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Bitmap getDefaultIcon() {
        return defaultIcon;
    }

    public Bitmap getSelectedIcon() {
        return selectedIcon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDefaultIcon(Bitmap defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public void setSelectedIcon(Bitmap selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getActionText() {
        return actionText;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getType() {
        return type;
    }

    /**
     * This function helps to find whether the string passed as parameter is present in the keywords list of this POI.
     */
    public boolean searchOnKeywords(String queryString){
        // Matches when any keyword contains the query, ignoring case: the query "Food" matches the
        // keyword "Seafood Grill". An empty query matches any non-empty keyword list, and a null
        // query throws NullPointerException once the first keyword is reached.
        boolean found = false;
        if(keywords == null) return found;
        for(String keyword : keywords){
            if(keyword.toLowerCase().contains(queryString.toLowerCase())){
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * This function helps to find whether the string passed as parameter is present in the keywords and categories of this POI.
     */
    public boolean searchOnCategoryAndKeywords(String queryString, YCVenueCategory category){
        boolean found = false;
        // With child categories, only the children's names are compared to categoryId; the
        // parent's own name is not. A missing categoryId or keywords list returns false.
        if(categoryId == null || keywords == null) return found;
        // found is never reset, so once one child matches, later children cannot clear it. With
        // categoryId "dining" and children named "dining" and "bars", only the "dining" child
        // starts the keyword scan.
        if(category.hasChildCategories()){
            for(YCVenueCategory childCategory : category.getChildCategories()){
                if(categoryId.equals(childCategory.getName())){
                    for(String keyword : keywords){
                        if(keyword.toLowerCase().contains(queryString.toLowerCase())){
                            found = true;
                            break;
                        }
                    }
                }
            }
        }else if(categoryId.equals(category.getName())){
            for(String keyword : keywords){
                if(keyword.toLowerCase().contains(queryString.toLowerCase())){
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Returns null when amenityToBitmap has no entry for categoryId or maps it to null; HashMap
     * accepts a null categoryId as a key. When a bitmap is found, size must hold a numeric string
     * and coordinate must be non-null, because both are used before the options are built.
     */
    public GroundOverlayOptions toGroundOverlayOptions(HashMap<String, Bitmap> amenityToBitmap){
        GroundOverlayOptions groundOverlayOptions = null;

        if(amenityToBitmap.containsKey(categoryId)){
            Bitmap bitmap = amenityToBitmap.get(categoryId);
            if(bitmap != null){
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                double scale = Double.parseDouble(size);

                double boundsX1 = coordinate.latitude - (scale * (height / 2));
                double boundsX2 = coordinate.latitude;
                double boundsY1 = coordinate.longitude - (scale * (width / 2));
                double boundsY2 = coordinate.longitude;

                // Places the bitmap as an 8 by 8 metre overlay at coordinate, anchored at the
                // image centre by default, with z-index 10 so it draws above overlays with a lower
                // z-index.
                groundOverlayOptions = new GroundOverlayOptions()
                        .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .position(coordinate, 8, 8)
                        .zIndex(10);
            }
        }
        return groundOverlayOptions;
    }
}
