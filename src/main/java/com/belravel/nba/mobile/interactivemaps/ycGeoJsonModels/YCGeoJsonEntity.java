package com.belravel.nba.mobile.interactivemaps.ycGeoJsonModels;

import com.google.maps.android.data.geojson.GeoJsonFeature;

/**
 * One feature of a venue level's GeoJSON, as the entity factory builds it: the common properties
 * and the conversion to the map library's feature.
 */
public abstract class YCGeoJsonEntity {
    protected String id;
    protected String name;
    protected String drawLayer;
    protected boolean hidden;

    /**
     * Fields and setters live here, but each subclass defines how id and name are read.
     */
    public abstract String getId();

    public abstract String getName();

    public String getDrawLayer() {
        return drawLayer;
    }

    /**
     * Hidden entities are left out of a level's layer when the venue is drawn.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDrawLayer(String drawLayer) {
        this.drawLayer = drawLayer;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * MapsActivity calls this only for entities that are not hidden.
     */
    public abstract GeoJsonFeature toGeoJsonFeature();
}
