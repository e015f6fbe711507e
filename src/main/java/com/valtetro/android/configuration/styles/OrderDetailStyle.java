/*
 * Holds nine int values for the past order details screen. ColorDeserializer decodes each one as
 * Jackson binds the object, and getters read them back; with no setters, the values do not change
 * after deserialization.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class OrderDetailStyle {
    /**
     * Selected and deselected text are separate keys and neither is derived from the other; each
     * defaults to 0 if absent.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderDetailsTextColorSelected;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderDetailsTextColorDeselected;
    /**
     * The progress bar uses three keys, for tick, active and inactive, and each one binds on its
     * own.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderDetailsProgressBarTickColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderDetailsProgressBarColorActive;
    /**
     * The JSON key must match pastOrderDetailsProgressBarColorInActive exactly, including the
     * capital A, because Jackson matches property names case-sensitively by default.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderDetailsProgressBarColorInActive;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderDetailsTableBackgroundColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderDetailsRowItemTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderDetailsPriceAndQuantityTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderDetailsOrderSelectorTitleTextColor;

    public int getPastOrderDetailsTextColorSelected() {
        return pastOrderDetailsTextColorSelected;
    }

    public int getPastOrderDetailsTextColorDeselected() {
        return pastOrderDetailsTextColorDeselected;
    }

    public int getPastOrderDetailsProgressBarColorActive() {
        return pastOrderDetailsProgressBarColorActive;
    }

    public int getPastOrderDetailsProgressBarColorInActive() {
        return pastOrderDetailsProgressBarColorInActive;
    }

    public int getPastOrderDetailsProgressBarTickColor() {
        return pastOrderDetailsProgressBarTickColor;
    }

    public int getPastOrderDetailsTableBackgroundColor() {
        return pastOrderDetailsTableBackgroundColor;
    }

    public int getPastOrderDetailsRowItemTextColor() {
        return pastOrderDetailsRowItemTextColor;
    }

    public int getPastOrderDetailsPriceAndQuantityTextColor() {
        return pastOrderDetailsPriceAndQuantityTextColor;
    }

    public int getPastOrderDetailsOrderSelectorTitleTextColor() {
        return pastOrderDetailsOrderSelectorTitleTextColor;
    }
}
