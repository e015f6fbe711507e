/*
 * Holds six int values for the past order list, each decoded by ColorDeserializer when Jackson
 * reads configuration JSON, and exposes them through getters with no setters.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class PastOrderStyle {
    public int getPastOrderListRowDateColor() {
        return pastOrderListRowDateColor;
    }

    public int getPastOrderListRowItemColor() {
        return pastOrderListRowItemColor;
    }

    public int getPastOrderListRowPriceColor() {
        return pastOrderListRowPriceColor;
    }

    public int getPastOrderListRowRefundTitleColor() {
        return pastOrderListRowRefundTitleColor;
    }

    public int getPastOrderListBackgroundColor() {
        return pastOrderListBackgroundColor;
    }

    public int getPastOrderListVenueAndDateTitleColor() {
        return pastOrderListVenueAndDateTitleColor;
    }

    /**
     * The fields come after the getters that read them. Java allows this, and Jackson pairs each
     * field with its getter by name, so declaration order has no effect. Any key missing from the
     * JSON leaves its field at 0.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderListRowDateColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderListRowItemColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderListRowPriceColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderListRowRefundTitleColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderListBackgroundColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int pastOrderListVenueAndDateTitleColor;
}
