/*
 * Keeps eight int values that Jackson binds from configuration JSON, each passed through
 * ColorDeserializer, with one getter per field and no setters, so an instance does not change once
 * deserialized.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class CartStyle {
    /**
     * The JSON key for each field is its Java name, which also matches its getter, so renaming
     * either one changes the key it reads; a key missing from the input leaves the field at 0, the
     * int default.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int tipButtonActiveColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int tipButtonInactiveColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int checkoutButtonColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int tipButtonTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int tipButtonSelectedTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int promoCodeTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int cartItemCountColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int cartDeliveryPickupSeatTextColor;

    public int getTipButtonActiveColor() {
        return tipButtonActiveColor;
    }

    public int getTipButtonInactiveColor() {
        return tipButtonInactiveColor;
    }

    public int getCheckoutButtonColor() {
        return checkoutButtonColor;
    }

    public int getTipButtonTextColor() {
        return tipButtonTextColor;
    }

    public int getTipButtonSelectedTextColor() {
        return tipButtonSelectedTextColor;
    }

    public int getPromoCodeTextColor() {
        return promoCodeTextColor;
    }

    public int getCartItemCountColor() {
        return cartItemCountColor;
    }

    public int getCartDeliveryPickupSeatTextColor() {
        return cartDeliveryPickupSeatTextColor;
    }
}
