/*
 * Builds the GeoJSON model object that matches a given entity kind from a JSON object, so callers
 * pick the parsing constructor by enum value.
 */
package com.belravel.nba.mobile.interactivemaps.ycGeoJsonModels;

import org.json.JSONObject;

public class YCGeoJsonEntityFactory {
    public enum YCGeoJsonEntityType {
        LINE_STRING, MULTI_POLYGON, POINT, POLYGON, EXPANDABLE_MULTI_POLYGON
    }

    public static YCGeoJsonEntity getYCGeoJsonEntity(YCGeoJsonEntityType ycGeoJsonEntityType, JSONObject geoJsonEntityJSONObject){
        YCGeoJsonEntity ycGeoJsonEntity = null;
        switch(ycGeoJsonEntityType){
            case LINE_STRING:
                ycGeoJsonEntity = new YCGeoJsonLineString(geoJsonEntityJSONObject);
                break;
            case MULTI_POLYGON:
                ycGeoJsonEntity = new YCGeoJsonMultiPolygon(geoJsonEntityJSONObject);
                break;
            case POINT:
                ycGeoJsonEntity = new YCGeoJsonPoint(geoJsonEntityJSONObject);
                break;
            case POLYGON:
                ycGeoJsonEntity = new YCGeoJsonPolygon(geoJsonEntityJSONObject);
                break;
            case EXPANDABLE_MULTI_POLYGON:
                // Expandable areas go to the two-argument multipolygon constructor. It reads the
                // keys Id, Subtitle and Coordinate instead of properties and geometry, and marks
                // the result expandable.
                ycGeoJsonEntity = new YCGeoJsonMultiPolygon(geoJsonEntityJSONObject, true);
            default:
                break;
        }

        return ycGeoJsonEntity;
    }
}
