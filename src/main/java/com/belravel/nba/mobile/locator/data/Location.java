package com.belravel.nba.mobile.locator.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One place of an amenity in the venue, e.g. {@code <Location Id="L12" Name="Pizza 101" Section="101" Level="1" X="0.25" Y="0.4"/>};
 * X and Y are fractions of the level map's width and height.
 */
public class Location implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public int section;
    public String level;
    public float x, y;
    public Amenity parentAmenity;

    public Location(Node node, Amenity parentAmenity) {
        this.parentAmenity = parentAmenity;
        id = node.getAttributeWithName("Id");
        // A place without its own Name takes its amenity's name.
        name = node.hasAttributeWithName("Name") ? node.getAttributeWithName("Name") : parentAmenity.name;
        // 0 when Section is missing.
        section = node.getIntAttributeWithName("Section", 0);
        level = node.getAttributeWithName("Level");
        // Fractions of the level map, so X=0.25 on an 800 px wide map is 200 px.
        x = node.getFloatAttributeWithName("X", 0f);
        y = node.getFloatAttributeWithName("Y", 0f);
    }

    @Override
    public boolean equals(Object o) {
        // Equality goes by id alone, so places with the same id are equal whatever their amenity.
        return o instanceof Location && id != null && id.equals(((Location) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
