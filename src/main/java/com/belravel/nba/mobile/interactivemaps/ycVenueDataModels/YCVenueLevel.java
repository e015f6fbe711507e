/*
 * Describes one floor of the venue: identity fields parsed from JSON, plus map objects that other
 * code attaches later. The JSON constructor creates four empty maps that link POIs or GeoJSON
 * points to their ground overlays, and the GeoJSON layer stays null until setGeoJsonLayer is
 * called.
 */
package com.belravel.nba.mobile.interactivemaps.ycVenueDataModels;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.belravel.nba.mobile.interactivemaps.ycGeoJsonModels.YCGeoJsonPoint;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represents the complete information about a YCVenueLevel.
 */
public class YCVenueLevel {
    private String id;
    private String name;
    /**
     * Kept as the raw string; no numeric parsing happens here.
     */
    private String ordinal;
    private boolean isDefault;
    private GeoJsonLayer geoJsonLayer;
    /**
     * YCVenuePOI does not override equals or hashCode, so these keys match only the same POI
     * object, not an equal copy.
     */
    private HashMap<YCVenuePOI, GroundOverlay> POIs;
    private HashMap<YCVenuePOI, GroundOverlay> filteredPOIs;
    private HashMap<YCGeoJsonPoint, GroundOverlay> textOverlays, imageOverlays;

    /**
     * Unlike the JSON constructor, this leaves all four overlay maps null.
     */
    public YCVenueLevel() {
    }

    public YCVenueLevel(JSONObject venueLevelObject){
        try{
            if(venueLevelObject.has("Id"))
            id = venueLevelObject.getString("Id");
            if(venueLevelObject.has("Name"))
            name = venueLevelObject.getString("Name");
            if(venueLevelObject.has("Ordinal"))
            ordinal = venueLevelObject.getString("Ordinal");
            if(venueLevelObject.has("IsDefault"))
            isDefault = venueLevelObject.getBoolean("IsDefault");
            // The maps are created after the key reads, so a JSONException in an earlier read,
            // such as a non-boolean IsDefault, skips them and leaves all four null.
            POIs = new HashMap<YCVenuePOI, GroundOverlay>();
            filteredPOIs = new HashMap<YCVenuePOI, GroundOverlay>();
            textOverlays = new HashMap<YCGeoJsonPoint, GroundOverlay>();
            imageOverlays = new HashMap<YCGeoJsonPoint, GroundOverlay>();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrdinal() {
        return ordinal;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public GeoJsonLayer getGeoJsonLayer() {
        return geoJsonLayer;
    }

    public void setGeoJsonLayer(GeoJsonLayer geoJsonLayer) {
        this.geoJsonLayer = geoJsonLayer;
    }

    public HashMap<YCVenuePOI, GroundOverlay> getPOIs() {
        return POIs;
    }

    public HashMap<YCGeoJsonPoint, GroundOverlay> getTextOverlays() {
        return textOverlays;
    }

    public HashMap<YCGeoJsonPoint, GroundOverlay> getImageOverlays() {
        return imageOverlays;
    }

    public HashMap<YCVenuePOI, GroundOverlay> getFilteredPOIs() {
        return filteredPOIs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPOIs(HashMap<YCVenuePOI, GroundOverlay> POIs) {
        this.POIs = POIs;
    }

    public void setTextOverlays(HashMap<YCGeoJsonPoint, GroundOverlay> textOverlays) {
        this.textOverlays = textOverlays;
    }

    public void setImageOverlays(HashMap<YCGeoJsonPoint, GroundOverlay> imageOverlays) {
        this.imageOverlays = imageOverlays;
    }
}
