/*
 * Parses one GeoJSON Feature object into a map point, keeping its properties as strings and its
 * geometry as a LatLng, and turns it into Google Maps ground overlays. The JSON constructor fills
 * the fields. A JSONException stops parsing at the failing key, leaving the fields after it unset,
 * and is printed and swallowed. Text points are drawn through a caller-supplied TextView, whose
 * drawing cache is rotated by rotateBitmap and kept as defaultIcon. Image points are sized from
 * the bitmap's aspect ratio and the size property, and toGeoJsonFeature yields null for points.
 */
package com.belravel.nba.mobile.interactivemaps.ycGeoJsonModels;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.data.geojson.GeoJsonFeature;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YCGeoJsonPoint extends YCGeoJsonEntity {

    /**
     * Read with Double.parseDouble when an image overlay is built, as the overlay's full height in
     * degrees of latitude.
     */
    private String size;
    private String expandable;
    private String actionText;
    private String actionUrl;
    private String location;
    private String level;
    private String level_id;
    /**
     * Read with Float.parseFloat in rotateBitmap as an angle in degrees for Matrix.postRotate, so
     * it must hold a number such as "45".
     */
    private String rotation;
    /**
     * Must be a string Color.parseColor accepts, such as "#RRGGBB", because the text overlay
     * parses it before drawing.
     */
    private String textColor;
    /**
     * Only the value "image" makes toGeoJsonFeature's sibling toGroundOverlayOptions(Bitmap) build
     * an overlay.
     */
    private String type;
    private String amenityType;

    /**
     * Held for callers through the setters; defaultIcon is also replaced each time a text overlay
     * is built.
     */
    private Bitmap resizedBitmap;
    private Bitmap defaultIcon;
    private Bitmap selectedIcon;

    private LatLng coordinates;
    private ArrayList<String> keywords;

    public YCGeoJsonPoint() {

    }

    /**
     * Every property key is optional: an absent key leaves its field null, and hidden keeps
     * whatever value the entity already had.
     */
    public YCGeoJsonPoint(JSONObject response) {
        try {
            if (response.has("properties")) {
                JSONObject properties = response.getJSONObject("properties");
                if (properties.has("id"))
                    id = properties.getString("id");
                if (properties.has("name"))
                    name = properties.getString("name");
                if (properties.has("size"))
                    size = properties.getString("size");
                if (properties.has("expandable"))
                    expandable = properties.getString("expandable");
                if (properties.has("keywords")) {
                    String keySplit = properties.getString("keywords");
                    // The pipe is escaped because split takes a regex; a bare "|" matches the
                    // empty string and would break the text into single characters, while "\\|"
                    // turns "food|drink" into ["food", "drink"].
                    keywords = new ArrayList<String>(Arrays.asList(keySplit.split("\\|")));
                }
                if (properties.has("level_id"))
                    level_id = properties.getString("level_id");
                if (properties.has("action_url"))
                    actionUrl = properties.getString("action_url");
                if (properties.has("action_text"))
                    actionText = properties.getString("action_text");
                if (properties.has("rotation"))
                    rotation = properties.getString("rotation");
                if (properties.has("text_color"))
                    textColor = properties.getString("text_color");
                if (properties.has("type"))
                    type = properties.getString("type");
                if (properties.has("location"))
                    location = properties.getString("location");
                if (properties.has("amenity_type"))
                    amenityType = properties.getString("amenity_type");
                if (properties.has("draw_layer"))
                    drawLayer = properties.getString("draw_layer");
                if (properties.has("level"))
                    level = properties.getString("level");
                // getBoolean accepts a JSON boolean or the strings "true" and "false".
                if (properties.has("hidden"))
                    hidden = properties.getBoolean("hidden");

            }
            // Without a geometry object, coordinates stays null.
            if (response.has("geometry")) {
                JSONObject geometry = response.getJSONObject("geometry");
                JSONArray coordinateArray = geometry.getJSONArray("coordinates");
                // GeoJSON stores longitude first
                coordinates = new LatLng(coordinateArray.getDouble(1), coordinateArray.getDouble(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getExpandable() {
        return expandable;
    }

    public String getLevel() {
        return level;
    }

    public String getLevel_id() {
        return level_id;
    }

    public String getRotation() {
        return rotation;
    }

    @Override
    public String getDrawLayer() {
        return drawLayer;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    public Bitmap getResizedBitmap() {
        return resizedBitmap;
    }

    public void setResizedBitmap(Bitmap resizedBitmap) {
        this.resizedBitmap = resizedBitmap;
    }

    public Bitmap getDefaultIcon() {
        return defaultIcon;
    }

    public String getActionText() {
        return actionText;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setDefaultIcon(Bitmap defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public String getLocation() {
        return location;
    }

    public String getAmenityType() {
        return amenityType;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public Bitmap getSelectedIcon() {
        return selectedIcon;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public void setSelectedIcon(Bitmap selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    //returns null if the text could not be drawn
    public GroundOverlayOptions toGroundOverlayOptions(TextView text) {

        // Color and text are set before the cache is built so the captured bitmap shows the
        // current name in the current color.
        text.setTextColor(Color.parseColor(textColor));
        text.setText(name);

        text.setDrawingCacheEnabled(true);
        text.buildDrawingCache();
        // The cache is the TextView rendered as it is at this moment; a null result leads to the
        // null return below, so callers must check it.
        Bitmap bm = text.getDrawingCache();

        if (bm == null) {
            Log.i("fail", "Text Overlay");
            return null;
        } else {

            // The rotated bitmap, not the raw cache, is kept as defaultIcon and used for the
            // overlay.
            defaultIcon = rotateBitmap(bm);

            // position takes width and height in meters, so the label spans 13 by 7 meters around
            // the point; z-index 14 draws it above image overlays, which use 10.
            return new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(defaultIcon)).position(coordinates, 13f, 7f).zIndex(14);
        }
    }

    public GroundOverlayOptions toGroundOverlayOptions(Bitmap bitmap) {

        //horizontal extent is widened by a factor of 1.7
        if (type.equals("image") && bitmap != null) {

            // Example: a 200×100 bitmap with size "0.0002" gives aspectRatio 2, a half height of
            // 0.0001 and a half width of 2 × 0.0002 × 1.7 / 2 = 0.00034 degrees.
            double aspectRatio = (double) bitmap.getWidth() / (double) bitmap.getHeight();
            double midLength = Double.parseDouble(size);

            // The point is the center: the box extends half the height and half the widened width
            // on each side.
            LatLng southwest = new LatLng(coordinates.latitude - (midLength / 2), coordinates.longitude - (aspectRatio * midLength * 1.7 / 2));
            LatLng northeast = new LatLng(coordinates.latitude + (midLength / 2), coordinates.longitude + (aspectRatio * midLength * 1.7 / 2));
            LatLngBounds bounds = new LatLngBounds(southwest, northeast);

            // positionFromBounds stretches the bitmap to fill the box, so the widening changes its
            // drawn proportions.
            return new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(bitmap)).positionFromBounds(bounds).zIndex(10);
        } else
            return null;
    }

    //Rotate the bitmap by the point's stored rotation
    public Bitmap rotateBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(Float.parseFloat(rotation));
        // The output bitmap grows to hold the rotated image, so a 90° turn swaps width and height;
        // the true flag filters the pixels while rotating.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    @Override
    public GeoJsonFeature toGeoJsonFeature() {
        // Points have no feature form here; they are shown through the ground overlay methods
        // instead.
        return null;
    }
}
