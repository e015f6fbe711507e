/*
 * Stores nine int values for level and seat display. ColorDeserializer decodes each one during
 * Jackson deserialization, and getters return them; there are no setters.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class LevelAndSeatStyle {
    @JsonDeserialize(using = ColorDeserializer.class)
    private int wheelBackgroundColor;
    /**
     * The wheel's in and out text values each come from their own key, so both must be present in
     * the JSON, or the missing one reads as 0.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int wheelInTextColorLevelScreen;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int wheelOutTextColorLevelScreen;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int stadiumInfoColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int stadiumInfoTextColor;
    /**
     * The level, section, row and seat title values are four independent keys; a configuration can
     * give each title a different value, and any title it omits reads as 0.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int levelTitleTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int sectionTitleTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int rowTitleTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int seatTitleTextColor;

    public int getWheelBackgroundColor() {
        return wheelBackgroundColor;
    }

    public int getStadiumInfoColor() {
        return stadiumInfoColor;
    }

    public int getStadiumInfoTextColor() {
        return stadiumInfoTextColor;
    }

    public int getLevelTitleTextColor() {
        return levelTitleTextColor;
    }

    public int getSectionTitleTextColor() {
        return sectionTitleTextColor;
    }

    public int getRowTitleTextColor() {
        return rowTitleTextColor;
    }

    public int getSeatTitleTextColor() {
        return seatTitleTextColor;
    }

    public int getWheelInTextColorLevelScreen() {
        return wheelInTextColorLevelScreen;
    }

    public int getWheelOutTextColorLevelScreen() {
        return wheelOutTextColorLevelScreen;
    }

}
