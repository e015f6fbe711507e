/*
 * Holds one venue's map settings, parsed once from a JSON object, plus state that other code fills
 * in later. createYCVenueInstance builds one shared instance with double-checked locking, and the
 * private constructor reads each known key only if it is present, so an absent key leaves its
 * field null or false. Levels and categories are built by passing each array element to the
 * YCVenueLevel and YCVenueCategory constructors. POIs, their lookup map, icon bitmaps, expandable
 * polygons, filter categories and the navigation start, end and active flag are not parsed; they
 * stay null or false until their setters are called.
 */
package com.belravel.nba.mobile.interactivemaps.ycVenueDataModels;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.belravel.nba.mobile.interactivemaps.ycGeoJsonModels.YCGeoJsonMultiPolygon;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root class holds the information about the venue.
 */
public class YCVenue {
    /**
     * The shared instance; volatile so that a thread seeing it non-null in the unlocked check also
     * sees its constructed fields.
     */
    private volatile static YCVenue ycVenue;
    private String venueId;
    private String name;
    private boolean showUserLocation;
    private String selectedIconMultiplier;
    private String inVenueThreshold;
    /**
     * The three coordinates are built from the Latitude and Longitude strings of the matching JSON
     * objects and are null when their key is absent.
     */
    private LatLng centerCoordinate;
    private LatLng southWestCoordinate;
    private LatLng northEastCoordinate;
    private ArrayList<YCVenueLevel> venueLevels;
    private ArrayList<YCVenueCategory> venueCategories;
    private ArrayList<YCVenuePOI> venuePOIS;
    private HashMap<String, YCVenuePOI> venuePOIsHashmap;
    private HashMap<String, YCGeoJsonMultiPolygon> venueExpandablePolygons;
    private boolean isNavigationActive;
    private YCVenuePOI startPoint, endPoint;
    private String searchPlaceholderText;
    private HashMap<String, Bitmap> amenityToBitmap;
    private HashMap<String, Bitmap> amenityToSelectedBitmap;
    private String type;
    private ArrayList<YCVenueCategory> filterCategories;

    /**
     * Creates an empty venue outside the singleton; every field stays null or false, and
     * createYCVenueInstance neither stores nor returns it.
     */
    public YCVenue() {
    }

    /**
     * Singleton implementation to create a single instance of YCVenue
     */
    public static YCVenue createYCVenueInstance(JSONObject venueBasicInfoResponseObj){
        // The unlocked check skips the lock once the instance exists, and the second check inside
        // the lock stops two threads that both saw null from each building a venue. After the
        // first call the argument is ignored, so later JSON never replaces the stored venue.
        if(ycVenue == null){
            synchronized(YCVenue.class){
                if(ycVenue == null){
                    ycVenue = new YCVenue(venueBasicInfoResponseObj);
                }
            }
        }
        return ycVenue;
    }

    /**
     * A JSONException stops parsing where it occurs: fields read before it keep their values and
     * later ones stay at defaults. For example, if Levels holds an element that is not an object,
     * the levels already added remain, while Categories, SearchPlaceholderText and Type are never
     * read.
     */
    private YCVenue(JSONObject venueBasicInfoResponseObj){

        try{
            if(venueBasicInfoResponseObj.has("VenueId"))
            venueId = venueBasicInfoResponseObj.getString("VenueId");
            if(venueBasicInfoResponseObj.has("Name"))
            name = venueBasicInfoResponseObj.getString("Name");
            if(venueBasicInfoResponseObj.has("ShowUserLocation"))
            showUserLocation = venueBasicInfoResponseObj.getBoolean("ShowUserLocation");
            if(venueBasicInfoResponseObj.has("SelectedIconMultiplier"))
            selectedIconMultiplier = venueBasicInfoResponseObj.getString("SelectedIconMultiplier");
            if(venueBasicInfoResponseObj.has("InVenueThreshold"))
            inVenueThreshold = venueBasicInfoResponseObj.getString("InVenueThreshold");
            // Latitude and Longitude arrive as strings and go through Double.parseDouble, so
            // "40.75" becomes 40.75; a non-numeric string throws NumberFormatException, which the
            // JSONException catch below does not handle.
            if(venueBasicInfoResponseObj.has("CenterCoordinate"))
            centerCoordinate = new LatLng(Double.parseDouble(venueBasicInfoResponseObj.getJSONObject("CenterCoordinate").getString("Latitude")), Double.parseDouble(venueBasicInfoResponseObj.getJSONObject("CenterCoordinate").getString("Longitude")));
            if(venueBasicInfoResponseObj.has("SouthWestCoordinate"))
            southWestCoordinate = new LatLng(Double.parseDouble(venueBasicInfoResponseObj.getJSONObject("SouthWestCoordinate").getString("Latitude")), Double.parseDouble(venueBasicInfoResponseObj.getJSONObject("SouthWestCoordinate").getString("Longitude")));
            if(venueBasicInfoResponseObj.has("NorthEastCoordinate"))
            northEastCoordinate = new LatLng(Double.parseDouble(venueBasicInfoResponseObj.getJSONObject("NorthEastCoordinate").getString("Latitude")), Double.parseDouble(venueBasicInfoResponseObj.getJSONObject("NorthEastCoordinate").getString("Longitude")));
            if(venueBasicInfoResponseObj.has("Levels")) {
                // The list is created only when the key exists, so without Levels getVenueLevels
                // returns null, while an empty array gives an empty list.
                venueLevels = new ArrayList<YCVenueLevel>();
                JSONArray jsonArray = venueBasicInfoResponseObj.getJSONArray("Levels");
                for(int i = 0; i < jsonArray.length(); i++){
                    venueLevels.add(new YCVenueLevel(jsonArray.getJSONObject(i)));
                }
            }
            if(venueBasicInfoResponseObj.has("Categories")) {
                // Same rule as Levels: null without the key, empty for an empty array.
                venueCategories = new ArrayList<YCVenueCategory>();
                JSONArray jsonArray = venueBasicInfoResponseObj.getJSONArray("Categories");
                for(int i = 0; i < jsonArray.length(); i++){
                    venueCategories.add(new YCVenueCategory(jsonArray.getJSONObject(i)));
                }
            }
            if(venueBasicInfoResponseObj.has("SearchPlaceholderText"))
            searchPlaceholderText = venueBasicInfoResponseObj.getString("SearchPlaceholderText");
            if(venueBasicInfoResponseObj.has("Type"))
            type = venueBasicInfoResponseObj.getString("Type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getVenueId() {
        return venueId;
    }

    public String getName() {
        return name;
    }

    public boolean isShowUserLocation() {
        return showUserLocation;
    }

    public String getSelectedIconMultiplier() {
        return selectedIconMultiplier;
    }

    public String getInVenueThreshold() {
        return inVenueThreshold;
    }

    public LatLng getCenterCoordinate() {
        return centerCoordinate;
    }

    public LatLng getSouthWestCoordinate() {
        return southWestCoordinate;
    }

    public LatLng getNorthEastCoordinate() {
        return northEastCoordinate;
    }

    public ArrayList<YCVenueLevel> getVenueLevels() {
        return venueLevels;
    }

    public ArrayList<YCVenueCategory> getVenueCategories() {
        return venueCategories;
    }

    public ArrayList<YCVenuePOI> getVenuePOIS() {
        return venuePOIS;
    }

    public String getType() {
        return type;
    }

    public HashMap<String, YCVenuePOI> getVenuePOIsHashmap() {
        return venuePOIsHashmap;
    }

    public boolean isNavigationActive() {
        return isNavigationActive;
    }

    public YCVenuePOI getStartPoint() {
        return startPoint;
    }

    public YCVenuePOI getEndPoint() {
        return endPoint;
    }

    public String getSearchPlaceholderText() {
        return searchPlaceholderText;
    }

    public HashMap<String, Bitmap> getAmenityToBitmap() {
        return amenityToBitmap;
    }

    public HashMap<String, Bitmap> getAmenityToSelectedBitmap() {
        return amenityToSelectedBitmap;
    }

    public ArrayList<YCVenueCategory> getFilterCategories() {
        return filterCategories;
    }

    public HashMap<String, YCVenuePOI> getVenueCategoriesHashmap() {
        return venuePOIsHashmap;
    }

    public void setFilterCategories(ArrayList<YCVenueCategory> filterCategories) {
        this.filterCategories = filterCategories;
    }

    public void setVenuePOIS(ArrayList<YCVenuePOI> venuePOIS) {
        this.venuePOIS = venuePOIS;
    }

    public void setVenuePOIsHashmap(HashMap<String, YCVenuePOI> venuePOIsHashmap) {
        this.venuePOIsHashmap = venuePOIsHashmap;
    }

    public void setAmenityToBitmap(HashMap<String, Bitmap> amenityToBitmap) {
        this.amenityToBitmap = amenityToBitmap;
    }

    public void setAmenityToSelectedBitmap(HashMap<String, Bitmap> amenityToSelectedBitmap) {
        this.amenityToSelectedBitmap = amenityToSelectedBitmap;
    }

    public void setNavigationActive(boolean navigationActive) {
        isNavigationActive = navigationActive;
    }

    public void setStartPoint(YCVenuePOI startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(YCVenuePOI endPoint) {
        this.endPoint = endPoint;
    }

    public HashMap<String, YCGeoJsonMultiPolygon> getVenueExpandablePolygons() {
        return venueExpandablePolygons;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public void setVenueExpandablePolygons(HashMap<String, YCGeoJsonMultiPolygon> venueExpandablePolygons) {
        this.venueExpandablePolygons = venueExpandablePolygons;
    }
}
