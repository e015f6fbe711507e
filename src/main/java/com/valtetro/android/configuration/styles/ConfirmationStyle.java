/*
 * Groups six int values for the confirmation screen. ColorDeserializer decodes each one when
 * Jackson builds the object from JSON, and plain getters read them back; nothing in the class
 * writes them afterwards.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class ConfirmationStyle {
    // confirmation screen
    @JsonDeserialize(using = ColorDeserializer.class)
    private int confirmationChaseVoucherTextColor;
    /**
     * Every field here carries the same annotation, so a value's form in the JSON is whatever
     * ColorDeserializer accepts; a field whose key is absent stays 0 and does not raise an error.
     */
    @JsonDeserialize(using = ColorDeserializer.class)
    private int orderConfirmationBackgroundColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int orderConfirmationListBackgroundColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int orderConfirmationTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int confirmItemTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int totalTextConfirmationScreenColor;

    public int getConfirmationChaseVoucherTextColor() {
        return confirmationChaseVoucherTextColor;
    }

    public int getOrderConfirmationBackgroundColor() {
        return orderConfirmationBackgroundColor;
    }

    public int getOrderConfirmationListBackgroundColor() {
        return orderConfirmationListBackgroundColor;
    }

    public int getOrderConfirmationTextColor() {
        return orderConfirmationTextColor;
    }

    public int getConfirmItemTextColor() {
        return confirmItemTextColor;
    }

    public int getTotalTextConfirmationScreenColor() {
        return totalTextConfirmationScreenColor;
    }
}
