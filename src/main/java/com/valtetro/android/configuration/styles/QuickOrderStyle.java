/*
 * Stores nine int values for the quick order screen, each decoded by ColorDeserializer during
 * Jackson deserialization and exposed by a matching getter; there are no setters, so the values
 * stay as bound.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class QuickOrderStyle {
    @JsonDeserialize(using = ColorDeserializer.class)
    private int quickOrderLogoutButtonColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int quickOrderAddButtonColor;
    /**
     * The remove button has two keys, one disabled and one enabled, while the add button has a
     * single key; each binds on its own, and any missing one reads as 0.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int quickOrderRemoveButtonDisabledColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int quickOrderRemoveButtonEnabledColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int quickOrderItemCountAndPriceColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int quickOrderTotalTextColor;

    /**
     * Cell background, screen background and cell divider are three independent keys, so a cell
     * and the screen behind it can take different values.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int quickOrderCellBackgroundColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int quickOrderBackgroundColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int quickOrderCellDividerColor;

    public int getQuickOrderLogoutButtonColor() {
        return quickOrderLogoutButtonColor;
    }

    public int getQuickOrderAddButtonColor() {
        return quickOrderAddButtonColor;
    }

    public int getQuickOrderRemoveButtonDisabledColor() {
        return quickOrderRemoveButtonDisabledColor;
    }

    public int getQuickOrderRemoveButtonEnabledColor() {
        return quickOrderRemoveButtonEnabledColor;
    }

    public int getQuickOrderItemCountAndPriceColor() {
        return quickOrderItemCountAndPriceColor;
    }

    public int getQuickOrderTotalTextColor() {
        return quickOrderTotalTextColor;
    }

    public int getQuickOrderCellBackgroundColor() {
        return quickOrderCellBackgroundColor;
    }

    public int getQuickOrderBackgroundColor() {
        return quickOrderBackgroundColor;
    }

    public int getQuickOrderCellDividerColor() {
        return quickOrderCellDividerColor;
    }
}
