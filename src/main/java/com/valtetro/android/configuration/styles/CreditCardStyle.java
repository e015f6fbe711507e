/*
 * Carries two int values for the credit card screen, each built by ColorDeserializer during
 * Jackson deserialization and exposed only through getters, so a missing key leaves its getter
 * returning 0.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class CreditCardStyle {
    // credit card screen
    @JsonDeserialize(using = ColorDeserializer.class)
    private int creditCardInputColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int editPaymentProfileTextColor;

    public int getCreditCardInputColor() {
        return creditCardInputColor;
    }

    public int getEditPaymentProfileTextColor() {
        return editPaymentProfileTextColor;
    }

}
