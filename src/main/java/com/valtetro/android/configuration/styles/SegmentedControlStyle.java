/*
 * Holds four int values for menu section and food type tab states, each decoded by
 * ColorDeserializer while Jackson binds configuration JSON and read through getters.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class SegmentedControlStyle {
    @JsonDeserialize(using = ColorDeserializer.class)
    private int menuSectionSelectedColor;

    @JsonDeserialize(using = ColorDeserializer.class)
    private int menuSectionNormalColor;

    /**
     * Normal and selected states use separate keys for both the menu sections and the tabs; an
     * omitted key reads as 0.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int foodTypeTabTextColor;

    @JsonDeserialize(using = ColorDeserializer.class)
    private int foodTypeTabSelectedTextColor;

    public int getMenuSectionSelectedColor() {
        return menuSectionSelectedColor;
    }

    public int getMenuSectionNormalColor() {
        return menuSectionNormalColor;
    }

    public int getFoodTypeTabTextColor() {
        return foodTypeTabTextColor;
    }

    public int getFoodTypeTabSelectedTextColor() {
        return foodTypeTabSelectedTextColor;
    }
}
