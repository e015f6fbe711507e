/*
 * Builds a polygon entity from a GeoJSON Feature (properties plus outer ring) or from a record
 * holding only an Id and a center Coordinate, and converts it into a styled GeoJsonFeature for the
 * maps-utils GeoJSON layer. Properties stay as strings. toGeoJsonFeature copies the non-null ones
 * back into a property map under the same snake_case keys, then reads fill_color, stroke_color,
 * stroke_weight and draw_layer from that map to build the style, so those four must be set and
 * parseable. Setters let a caller build or adjust a polygon without JSON before converting it. A
 * JSONException is printed and leaves the fields after it unset.
 */
package com.belravel.nba.mobile.interactivemaps.ycGeoJsonModels;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YCGeoJsonPolygon extends YCGeoJsonEntity {

    /**
     * Stroke weight and draw layer are parsed as floats during conversion, so they must hold
     * numeric strings.
     */
    private String strokeWeight;
    private String strokeColor;
    private String strokeOpacity;
    private String fillColor;
    private String fillOpacity;
    private String expandable;
    /**
     * Set only by the Id/Coordinate constructor or its setter; the feature constructor never fills
     * it.
     */
    private LatLng centerCoordinates;
    private ArrayList<LatLng> coordinates;

    public YCGeoJsonPolygon() {
    }

    /**
     * Reads the capitalized keys Id and Coordinate. Latitude and Longitude are strings parsed to
     * doubles, so {"Latitude":"40.75","Longitude":"-73.99"} gives LatLng(40.75, -73.99). The ring
     * coordinates stay null.
     */
    public YCGeoJsonPolygon(JSONObject object, boolean fake) {
        try {
            if (object.has("Id"))
                this.id = object.getString("Id");
            if (object.has("Coordinate"))
                this.centerCoordinates = new LatLng(Double.parseDouble(object.getJSONObject("Coordinate").getString("Latitude")), Double.parseDouble(object.getJSONObject("Coordinate").getString("Longitude")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every property key is optional; an absent key leaves its field null, which later keeps it
     * out of the feature's property map.
     */
    public YCGeoJsonPolygon(JSONObject object) {
        try {
            if (object.has("properties")) {
                JSONObject properties = object.getJSONObject("properties");
                if (properties.has("id")) {
                    id = properties.getString("id");
                }

                if (properties.has("expandable")) {
                    expandable = properties.getString("expandable");
                }

                if (properties.has("name")) {
                    name = properties.getString("name");
                }

                if (properties.has("stroke_weight")) {
                    strokeWeight = properties.getString("stroke_weight");
                }

                if (properties.has("stroke_color")) {
                    strokeColor = properties.getString("stroke_color");
                }

                if (properties.has("draw_layer")) {
                    drawLayer = properties.getString("draw_layer");
                }

                if (properties.has("stroke_opacity")) {
                    strokeOpacity = properties.getString("stroke_opacity");
                }

                if (properties.has("fill_color")) {
                    fillColor = properties.getString("fill_color");
                }
                if (properties.has("fill_opacity")) {
                    fillOpacity = properties.getString("fill_opacity");
                }
                if (properties.has("hidden")) {
                    hidden = properties.getBoolean("hidden");
                }

            }
            if (object.has("geometry")) {
                // The list is created before the ring is read, so a geometry with an empty ring
                // yields an empty list rather than null.
                coordinates = new ArrayList<>();


                JSONObject geometry = object.getJSONObject("geometry");
                JSONArray coordinateArrays = geometry.getJSONArray("coordinates");
                // only the outer ring is read; GeoJSON stores longitude first
                JSONArray coordinateArray = (JSONArray) coordinateArrays.get(0);
                for (int i = 0; i < coordinateArray.length(); i++) {
                    JSONArray coordinate = (JSONArray) coordinateArray.get(i);
                    // Each position [lng, lat] becomes LatLng(lat, lng); any third value such as
                    // altitude is ignored.
                    coordinates.add(new LatLng(coordinate.getDouble(1), coordinate.getDouble(0)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public String getExpandable() {
        return expandable;
    }

    public LatLng getCenterCoordinates() {
        return centerCoordinates;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getStrokeWeight() {
        return strokeWeight;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    @Override
    public String getDrawLayer() {
        return drawLayer;
    }

    public String getStrokeOpacity() {
        return strokeOpacity;
    }

    public String getFillColor() {
        return fillColor;
    }

    public String getFillOpacity() {
        return fillOpacity;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in the next conversion.
     */
    public ArrayList<LatLng> getCoordinates() {
        return coordinates;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setStrokeWeight(String strokeWeight) {
        this.strokeWeight = strokeWeight;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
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

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setExpandable(String expandable) {
        this.expandable = expandable;
    }

    public void setCenterCoordinates(LatLng centerCoordinates) {
        this.centerCoordinates = centerCoordinates;
    }

    /**
     * Stores the caller's list by reference; later edits to that list change the polygon's ring.
     */
    public void setCoordinates(ArrayList<LatLng> coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public GeoJsonFeature toGeoJsonFeature() {

        // Only non-null fields are added, so an unset value is absent from the map and getProperty
        // returns null for it.
        HashMap<String, String> properties = new HashMap<>();

        if (id != null) {
            properties.put("id", id);
        }

        if (name != null) {
            properties.put("name", name);
        }

        if (strokeWeight != null) {
            properties.put("stroke_weight", strokeWeight);
        }

        if (strokeColor != null) {
            properties.put("stroke_color", strokeColor);
        }

        if (strokeOpacity != null) {
            properties.put("stroke_opacity", strokeOpacity);
        }

        if (fillOpacity != null) {
            properties.put("fill_opacity", fillOpacity);
        }

        if (fillColor != null) {
            properties.put("fill_color", fillColor);
        }

        if (drawLayer != null) {
            properties.put("draw_layer", drawLayer);
        }

        if (expandable != null) {
            properties.put("expandable", expandable);
        }

        // The outer ring becomes the polygon's only ring, so the feature has no holes.
        GeoJsonPolygon polygon = new GeoJsonPolygon(Collections.singletonList(coordinates));
        // The entity id doubles as the feature id; the null argument means no bounding box.
        GeoJsonFeature feature = new GeoJsonFeature(polygon, this.id, properties, null);

        GeoJsonPolygonStyle style = new GeoJsonPolygonStyle();
        // The style is read back from the feature's own properties, so the map keys above must
        // match these names.
        style.setFillColor(Color.parseColor(feature.getProperty("fill_color")));
        style.setStrokeColor(Color.parseColor(feature.getProperty("stroke_color")));
        // The stored weight is doubled, so "1.5" gives a stroke width of 3.0 pixels.
        style.setStrokeWidth(Float.parseFloat(feature.getProperty("stroke_weight")) * 2);
        // The draw layer sets the z-index, so "2" gives 2.0 and draws the polygon above shapes on
        // lower layers.
        style.setZIndex(Float.parseFloat(feature.getProperty("draw_layer")));
        feature.setPolygonStyle(style);

        return feature;
    }

}
