/*
 * Models a multipolygon map area and turns it into a Google Maps utility GeoJsonFeature with a
 * polygon style. The one-argument constructor parses a GeoJSON feature: identity and style strings
 * from properties, and one GeoJsonPolygon per entry of the geometry coordinates. The two-argument
 * constructor reads a differently shaped object holding only an id, subtitle and center
 * coordinate, so geometry and style must come through the setters before toGeoJsonFeature is
 * called. toGeoJsonFeature copies the non-null strings into a properties map, tags expandable
 * areas, and builds the style from fill_color, stroke_color, stroke_weight and draw_layer, which
 * therefore must all be set.
 */
package com.belravel.nba.mobile.interactivemaps.ycGeoJsonModels;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonMultiPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YCGeoJsonMultiPolygon  extends YCGeoJsonEntity {
    /**
     * Only the two-argument constructor or setCenterCoordinates fills this center point.
     */
    private LatLng centerCoordinates;
    private String subtitle;
    private String strokeWeight;
    private String strokeColor;
    private String strokeOpacity;
    private String fillColor;
    private String fillOpacity;
    /**
     * Holds one polygon per GeoJSON polygon entry, outer ring only. It is null until geometry is
     * parsed or setGeoJsonPolygonsList is called.
     */
    private ArrayList<GeoJsonPolygon> geoJsonPolygonsList;
    /**
     * When true, toGeoJsonFeature adds a type property of ExpandablePolygon to the feature.
     */
    private boolean expandable;
    /**
     * Set only through setLevel; neither constructor reads it.
     */
    private String level;

    public YCGeoJsonMultiPolygon(){
    }

    public YCGeoJsonMultiPolygon (JSONObject geoJsonEntityJSONObject){
        try {
            // Missing keys leave fields unset. A key of the wrong type throws JSONException, which
            // skips the remaining keys and the geometry.
            if (geoJsonEntityJSONObject.has("properties")){
                JSONObject propertiesJSONObject = geoJsonEntityJSONObject.getJSONObject("properties");
                if (propertiesJSONObject.has("id")){
                    this.id = propertiesJSONObject.getString("id");
                }

                if (propertiesJSONObject.has("expandable")){
                    this.expandable = propertiesJSONObject.getBoolean("expandable");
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

                if (propertiesJSONObject.has("fill_color")){
                    this.fillColor = propertiesJSONObject.getString("fill_color");
                }

                if (propertiesJSONObject.has("fill_opacity")){
                    this.fillOpacity = propertiesJSONObject.getString("fill_opacity");
                }

                if (propertiesJSONObject.has("hidden")){
                    this.hidden = propertiesJSONObject.getBoolean("hidden");
                }
            }

            // The list is created only when geometry exists, so without geometry it stays null
            // rather than empty.
            if (geoJsonEntityJSONObject.has("geometry")){
                geoJsonPolygonsList = new ArrayList<>();
                JSONObject geometryJSONObject = geoJsonEntityJSONObject.getJSONObject("geometry");
                JSONArray coordinatesJSONArray = geometryJSONObject.getJSONArray("coordinates");
                // Loop through the polygons
                for (int i = 0; i < coordinatesJSONArray.length(); ++i) {
                    // MultiPolygon coordinates nest four deep: polygons, rings, positions, then
                    // [longitude, latitude]. Only ring 0, the outer boundary, is read, and any
                    // later rings (holes) are dropped. For coordinates
                    // [[[[1,2],[3,4],[5,6],[1,2]]]], the loop runs once and yields one polygon
                    // with (lat, lng) points (2,1), (4,3), (6,5), (2,1).
                    JSONArray indexLevelJSONArray = (JSONArray) coordinatesJSONArray.get(i);

                    JSONArray indexJSONArray = (JSONArray) indexLevelJSONArray.get(0);
                    ArrayList<LatLng> polygonCoordinates = new ArrayList<>();
                    polygonCoordinates.clear();
                    for (int j = 0;  j < indexJSONArray.length() ; j++){
                        JSONArray pointJSONArray = (JSONArray) indexJSONArray.get(j);
                        polygonCoordinates.add(new LatLng(pointJSONArray.getDouble(1), pointJSONArray.getDouble(0)));
                    }

                    // Each outer ring is wrapped as a one-element list, since GeoJsonPolygon takes
                    // a list of rings.
                    GeoJsonPolygon polygon = new GeoJsonPolygon(Collections.singletonList(polygonCoordinates));
                    geoJsonPolygonsList.add(polygon);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only Id, Subtitle and Coordinate and stores the flag argument. No geometry or style
     * is set here, so toGeoJsonFeature cannot be used on this object without setters
     * supplying the missing values.
     */
    public YCGeoJsonMultiPolygon (JSONObject geoJsonEntityJSONObject, boolean expandable){
        // The flag is stored before any parsing, so it holds even if a later key throws.
        this.expandable = expandable;
        try {
            if (geoJsonEntityJSONObject.has("Id")) {
                this.id = geoJsonEntityJSONObject.getString("Id");
            }

            if (geoJsonEntityJSONObject.has("Subtitle")) {
                this.subtitle = geoJsonEntityJSONObject.getString("Subtitle");
            }

            if (geoJsonEntityJSONObject.has("Coordinate")) {
                // Both values go through Double.parseDouble, so a non-numeric string throws
                // NumberFormatException. That is not a JSONException, so it escapes this
                // constructor.
                this.centerCoordinates = new LatLng(Double.parseDouble(geoJsonEntityJSONObject.getJSONObject("Coordinate").getString("Latitude")),Double.parseDouble(geoJsonEntityJSONObject.getJSONObject("Coordinate").getString("Longitude")));
            }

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

    public String getStrokeWeight() {
        return strokeWeight;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public String getDrawLayer() {
        return drawLayer;
    }

    public String getStrokeOpacity() {
        return strokeOpacity;
    }

    public String getFillColor(){
        return fillColor;
    }

    public String getFillOpacity(){
        return fillOpacity;
    }

    public boolean isHidden() {
        return hidden;
    }

    public LatLng getCenterCoordinates(){
        return centerCoordinates;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStrokeWeight(String strokeWeight) {
        this.strokeWeight = strokeWeight;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setDrawLayer(String drawLayer) {
        this.drawLayer = drawLayer;
    }

    public void setStrokeOpacity(String strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillOpacity(String fillOpacity) {
        this.fillOpacity = fillOpacity;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setCenterCoordinates(LatLng centerCoordinates) {
        this.centerCoordinates = centerCoordinates;
    }

    public void setGeoJsonPolygonsList(ArrayList<GeoJsonPolygon> coordinates) {
        this.geoJsonPolygonsList = coordinates;
    }


    /**
     * getExpandable and isExpandable return the same flag.
     */
    public boolean getExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ArrayList<GeoJsonPolygon> getGeoJsonPolygonsList() {
        return geoJsonPolygonsList;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public GeoJsonFeature toGeoJsonFeature(){
        // Null fields are left out of the map rather than stored as null values.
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

        if (fillOpacity != null) {
            propertiesHashMap.put("fill_opacity", fillOpacity);
        }

        if (fillColor != null) {
            propertiesHashMap.put("fill_color", fillColor);
        }

        if (drawLayer != null) {
            propertiesHashMap.put("draw_layer", drawLayer);
        }

        // The type entry is written only for expandable areas; other areas get no type key.
        if (expandable){
            propertiesHashMap.put("type", "ExpandablePolygon");
        }

        GeoJsonMultiPolygon geoJsonMultiPolygon = new GeoJsonMultiPolygon(geoJsonPolygonsList);
        GeoJsonFeature geoJsonFeature = new GeoJsonFeature(geoJsonMultiPolygon, id, propertiesHashMap, null);

        GeoJsonPolygonStyle polygonStyle = new GeoJsonPolygonStyle();
        // Style values are read back from the properties map, so fill_color, stroke_color,
        // stroke_weight and draw_layer must each be set and parseable. fill_opacity and
        // stroke_opacity go into the map but not into the style.
        polygonStyle.setFillColor(Color.parseColor(geoJsonFeature.getProperty("fill_color")));
        polygonStyle.setStrokeColor(Color.parseColor(geoJsonFeature.getProperty("stroke_color")));
        // Stroke width is the stored weight tripled: stroke_weight "2" gives a width of 6.0f.
        polygonStyle.setStrokeWidth(Float.parseFloat(geoJsonFeature.getProperty("stroke_weight")) * 3.0f);
        // draw_layer becomes the z-index, so a value of "5" draws above features with lower
        // values.
        polygonStyle.setZIndex(Float.parseFloat(geoJsonFeature.getProperty("draw_layer")));

        geoJsonFeature.setPolygonStyle(polygonStyle);

        return geoJsonFeature;
    }
}
