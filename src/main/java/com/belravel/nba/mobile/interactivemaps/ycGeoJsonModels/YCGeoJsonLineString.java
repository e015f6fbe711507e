/*
 * Parses one GeoJSON LineString feature into a model and converts it into a Google Maps utility
 * GeoJsonFeature with a line style. The JSON constructor copies known keys of properties into
 * string fields and turns the geometry coordinates into LatLng points. toGeoJsonFeature then puts
 * the non-null properties into a map and builds the style from that map. Because the style is
 * parsed from stroke_color, stroke_weight and draw_layer, all three must have been present in the
 * source JSON for the conversion to succeed.
 */
package com.belravel.nba.mobile.interactivemaps.ycGeoJsonModels;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLineString;
import com.google.maps.android.data.geojson.GeoJsonLineStringStyle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YCGeoJsonLineString extends YCGeoJsonEntity {
    /**
     * Points are kept in source order. The list stays null when the JSON has no geometry key.
     */
    private ArrayList<LatLng> coordinates;

    private String strokeColor;
    private String strokeWeight;
    private String strokeOpacity;
    private String levelId;

    public YCGeoJsonLineString(){
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getStrokeWeight() {
        return strokeWeight;
    }

    public String getStrokeColor(){
        return strokeColor;
    }

    public String getDrawLayer() {
        return drawLayer;
    }

    public String getStrokeOpacity() {
        return strokeOpacity;
    }

    public boolean isHidden() {
        return hidden;
    }

    public ArrayList<LatLng> getCoordinates() {
        return coordinates;
    }

    public String getLevelId(){ return levelId;}

    public YCGeoJsonLineString (JSONObject geoJsonLineStringJSONObject){
        try {
            // Each key is optional, and a missing key leaves its field null (or hidden at its
            // default). A key present with the wrong type throws JSONException. That ends parsing
            // of all later keys and of the geometry, keeping whatever was set so far.
            if (geoJsonLineStringJSONObject.has("properties")){
                JSONObject propertiesJSONObject = geoJsonLineStringJSONObject.getJSONObject("properties");
                if (propertiesJSONObject.has("id")){
                    this.id = propertiesJSONObject.getString("id");
                }
                if (propertiesJSONObject.has("level_id")){
                    this.levelId = propertiesJSONObject.getString("level_id");
                }
                if (propertiesJSONObject.has("name")){
                    this.name = propertiesJSONObject.getString("name");
                }
                if (propertiesJSONObject.has("stroke_weight")){
                    this.strokeWeight = propertiesJSONObject.getString("stroke_weight");
                }
                if (propertiesJSONObject.has("stroke_color")){
                    this.strokeColor = propertiesJSONObject.getString("stroke_color");
                }
                if (propertiesJSONObject.has("draw_layer")){
                    this.drawLayer = propertiesJSONObject.getString("draw_layer");
                }
                if (propertiesJSONObject.has("stroke_opacity")){
                    this.strokeOpacity = propertiesJSONObject.getString("stroke_opacity");
                }
                if (propertiesJSONObject.has("hidden")){
                    this.hidden = propertiesJSONObject.getBoolean("hidden");
                }
            }

            if (geoJsonLineStringJSONObject.has("geometry")){
                JSONObject geometryJSONObject = geoJsonLineStringJSONObject.getJSONObject("geometry");
                JSONArray coordinatesJSONArray = geometryJSONObject.getJSONArray("coordinates");
                this.coordinates = new ArrayList<>();
                for (int i = 0 ; i < coordinatesJSONArray.length() ; i++){
                    JSONArray pointJSONArray = (JSONArray) coordinatesJSONArray.get(i);
                    // GeoJSON orders a position as longitude then latitude, so index 1 is latitude
                    // and index 0 is longitude. For example, [-73.99, 40.75] becomes LatLng(40.75,
                    // -73.99).
                    LatLng latLng = new LatLng(pointJSONArray.getDouble(1), pointJSONArray.getDouble(0));
                    this.coordinates.add(latLng);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public GeoJsonFeature toGeoJsonFeature(){
        // level_id and hidden are not copied into this map, so the feature carries only id, name,
        // stroke and draw_layer values.
        HashMap<String, String> propertiesHashMap = new HashMap<>();
        if (id != null){
            propertiesHashMap.put("id", id);
        }

        if (name != null){
            propertiesHashMap.put("name", name);
        }

        if (strokeWeight != null){
            propertiesHashMap.put("stroke_weight", strokeWeight);
        }

        if (strokeColor != null){
            propertiesHashMap.put("stroke_color", strokeColor);
        }

        if (strokeOpacity != null){
            propertiesHashMap.put("stroke_opacity", strokeOpacity);
        }

        if (drawLayer != null) {
            propertiesHashMap.put("draw_layer", drawLayer);
        }

        GeoJsonLineString geoJsonLineString = new GeoJsonLineString(coordinates);

        // The feature id is the same id string put in the map, and it is null if the JSON had
        // none.
        GeoJsonFeature geoJsonFeature = new GeoJsonFeature(geoJsonLineString, id, propertiesHashMap, null);

        GeoJsonLineStringStyle lineStringStyle = new GeoJsonLineStringStyle();
        // Style values are read back from the feature's properties. A property that was absent
        // gives null here, and the parse call then throws. stroke_opacity is stored but never
        // applied to the style.
        lineStringStyle.setColor(Color.parseColor(geoJsonFeature.getProperty("stroke_color")));
        lineStringStyle.setWidth(Float.parseFloat(geoJsonFeature.getProperty("stroke_weight")));
        // draw_layer is a numeric string used as the z-index. For example, "3" gives 3.0f, which
        // draws the line above map features with a lower z-index.
        lineStringStyle.setZIndex(Float.parseFloat(geoJsonFeature.getProperty("draw_layer")));

        geoJsonFeature.setLineStringStyle(lineStringStyle);

        return geoJsonFeature;
    }
}
