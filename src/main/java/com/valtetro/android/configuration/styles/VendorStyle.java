/*
 * Carries three int values for vendor cells, the overlay plus the name and subtitle text, each
 * decoded by ColorDeserializer when Jackson reads configuration JSON and returned unchanged by
 * getters, with no setters; keys absent from the JSON leave 0.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class VendorStyle {
    @JsonDeserialize(using = ColorDeserializer.class)
    private int vendorCellOverlayColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int vendorCellVendorNameTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int vendorCellVendorSubtitleTextColor;

    public int getVendorCellOverlayColor() {
        return vendorCellOverlayColor;
    }

    public int getVendorCellVendorNameTextColor() {
        return vendorCellVendorNameTextColor;
    }

    public int getVendorCellVendorSubtitleTextColor() {
        return vendorCellVendorSubtitleTextColor;
    }
}
