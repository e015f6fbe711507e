/*
 * Stores three int values that Jackson binds from configuration JSON, each converted by
 * ColorDeserializer, and returns them through read-only getters; the class has no setters or
 * constructor, so Jackson's field binding is the only way these values get set.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class BuildADrinkStyle {
    @JsonDeserialize(using = ColorDeserializer.class)
    private int buildDrinkLabelsTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int mixerRowItemTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int buildDrinkBottleAreaBackground;

    public int getBuildDrinkLabelsTextColor() {
        return buildDrinkLabelsTextColor;
    }

    public int getMixerRowItemTextColor() {
        return mixerRowItemTextColor;
    }

    public int getBuildDrinkBottleAreaBackground() {
        return buildDrinkBottleAreaBackground;
    }
}
