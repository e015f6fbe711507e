/*
 * Holds eighteen int values for item rows, the item list screen and the item screen.
 * ColorDeserializer decodes each one as Jackson binds the object from configuration JSON. The
 * getters return the stored values unchanged and there are no setters, so every value is fixed
 * after deserialization.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class ItemsStyle {
    // rows
    @JsonDeserialize(using = ColorDeserializer.class)
    private int itemMultipleTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int itemDetailsTextColor;
    /**
     * Active and inactive category backgrounds are separate keys with no fallback between them, so
     * a configuration that sets only one leaves the other at 0.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int activeItemCategoryBackgroundColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int inactiveItemCategoryBackgroundColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int rowItemTextColor;

    // item list screen
    @JsonDeserialize(using = ColorDeserializer.class)
    private int itemListBackgroundColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int activeItemCategoryTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int inactiveItemCategoryTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int separatorBetweenItemsColor;
    /**
     * revolvingImageTimeColor and revolvingImageTimeElapsedColor are independent keys; nothing
     * here derives one from the other.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int revolvingImageTimeColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int revolvingImageTimeElapsedColor;
    /**
     * The add/remove button value and its border value are separate keys, so leaving out the
     * border key gives 0 for the border while the button value is still set.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int itemMenuAddRemoveButtonColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int itemMenuItemCountTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int itemMenuAddRemoveButtonBorderColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int menuTypeIconSelectedColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int menuTypeIconUnselectedColor;

    // item screen
    @JsonDeserialize(using = ColorDeserializer.class)
    private int itemDetailsTitleTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int itemDetailsPriceTextColor;

    /**
     * The getters are listed in a different order from the fields; Jackson matches them by
     * property name, so the order has no effect on binding.
     */
    public int getItemListBackgroundColor() {
        return itemListBackgroundColor;
    }

    public int getSeparatorBetweenItemsColor() {
        return separatorBetweenItemsColor;
    }

    public int getRevolvingImageTimeElapsedColor() {
        return revolvingImageTimeElapsedColor;
    }

    public int getRevolvingImageTimeColor() {
        return revolvingImageTimeColor;
    }

    public int getRowItemTextColor() {
        return rowItemTextColor;
    }

    public int getActiveItemCategoryBackgroundColor() {
        return activeItemCategoryBackgroundColor;
    }

    public int getItemDetailsTextColor() {
        return itemDetailsTextColor;
    }

    public int getItemMultipleTextColor() {
        return itemMultipleTextColor;
    }

    public int getInactiveItemCategoryTextColor() {
        return inactiveItemCategoryTextColor;
    }

    public int getActiveItemCategoryTextColor() {
        return activeItemCategoryTextColor;
    }

    public int getItemDetailsTitleTextColor() {
        return itemDetailsTitleTextColor;
    }

    public int getItemDetailsPriceTextColor() {
        return itemDetailsPriceTextColor;
    }

    public int getItemMenuAddRemoveButtonColor() {
        return itemMenuAddRemoveButtonColor;
    }

    public int getItemMenuItemCountTextColor() {
        return itemMenuItemCountTextColor;
    }

    public int getItemMenuAddRemoveButtonBorderColor() {
        return itemMenuAddRemoveButtonBorderColor;
    }

    public int getInactiveItemCategoryBackgroundColor() {
        return inactiveItemCategoryBackgroundColor;
    }

    public int getMenuTypeIconSelectedColor() {
        return menuTypeIconSelectedColor;
    }

    public int getMenuTypeIconUnselectedColor() {
        return menuTypeIconUnselectedColor;
    }
}
