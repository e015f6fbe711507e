/*
 * Keeps two int values for the login fields, each decoded by ColorDeserializer when Jackson reads
 * configuration JSON and returned unchanged by its getter; a missing key yields 0.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class LoginStyle {
    @JsonDeserialize(using = ColorDeserializer.class)
    private int loginFieldsBackgroundColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int loginFieldsTextColor;

    public int getLoginFieldsBackgroundColor() {
        return loginFieldsBackgroundColor;
    }

    public int getLoginFieldsTextColor() {
        return loginFieldsTextColor;
    }

}
