package com.belravel.nba.mobile.locator.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * A seating section or suite the fan can say they sit in, e.g. {@code <Section Name="101" Level="1" X="0.3" Y="0.5"/>};
 * int_name is the section's number (0 for a suite or no section).
 */
public class SeatingLocation implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stays empty for an object made with the no-argument constructor.
     */
    public String name = "";
    public int int_name;
    public boolean is_suite;
    public String level;
    public float x, y;

    public SeatingLocation() {
    }

    public SeatingLocation(Node node, boolean isSuite) {
        name = node.getAttributeWithName("Name");
        is_suite = isSuite;
        // Suites always get 0. A section gets its Name as a number, so "101" gives 101, or 0 when
        // Name is missing.
        int_name = isSuite ? 0 : node.getIntAttributeWithName("Name", 0);
        level = node.getAttributeWithName("Level");
        x = node.getFloatAttributeWithName("X", 0f);
        y = node.getFloatAttributeWithName("Y", 0f);
    }
}
