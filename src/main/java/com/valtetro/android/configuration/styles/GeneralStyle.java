/*
 * Collects the app-wide settings that Jackson binds from configuration JSON. The int values are
 * decoded by ColorDeserializer and the boolean flags by MyBooleanDeserializer. The three String
 * fields carry no annotation, so they use Jackson's standard string handling. Each field has a
 * matching getter and there are no setters, so deserialization fills the object once and it is
 * only read afterwards.
 */
package com.valtetro.android.configuration.styles;

import com.valtetro.android.configuration.ColorDeserializer;
import com.valtetro.android.configuration.MyBooleanDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class GeneralStyle {
    @JsonDeserialize(using = ColorDeserializer.class)
    private int backgroundColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int actionBarColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int actionBarTextColor;
    /**
     * Boolean flags go through MyBooleanDeserializer instead of Jackson's built-in boolean
     * handling, so that class decides which textual forms they accept; an absent key leaves the
     * flag false.
     */
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean shouldNavigationBarLogoImageBeDark;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int defaultButtonEnabledColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int defaultButtonDisabledColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int basicButtonTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int disabledBasicButtonTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int cartButtonColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int backButtonNormalTextColor;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int backButtonHighlightedTextColor;
    /**
     * These three String fields have no custom deserializer. Unlike the int and boolean fields,
     * they stay null when their key is missing, so callers of their getters must allow for null.
     */
    private String navigationBarLogoImage;
    private String navigationBarMenuIcon;
    private String backButtonImage;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean shouldReplaceMenuImageWithCloseButton;
    @JsonDeserialize(using = ColorDeserializer.class)
    private int closeButtonTextColor;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean shouldUseAppetizeNavigationBarLogo;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getActionBarColor() {
        return actionBarColor;
    }

    public int getActionBarTextColor() {
        return actionBarTextColor;
    }

    public int getDefaultButtonEnabledColor() {
        return defaultButtonEnabledColor;
    }

    public int getDefaultButtonDisabledColor() {
        return defaultButtonDisabledColor;
    }

    public int getBasicButtonTextColor() {
        return basicButtonTextColor;
    }

    public int getDisabledBasicButtonTextColor() {
        return disabledBasicButtonTextColor;
    }

    public int getCartButtonColor() {
        return cartButtonColor;
    }

    /**
     * Boolean getters here use the get prefix rather than is; Jackson accepts either, so the
     * property name is still the field name, for example shouldNavigationBarLogoImageBeDark.
     */
    public boolean getShouldNavigationBarLogoImageBeDark() {
        return shouldNavigationBarLogoImageBeDark;
    }

    public String getNavigationBarLogoImage() {
        return navigationBarLogoImage;
    }

    public int getBackButtonNormalTextColor() {
        return backButtonNormalTextColor;
    }

    public int getBackButtonHighlightedTextColor() {
        return backButtonHighlightedTextColor;
    }

    public String getNavigationBarMenuIcon() {
        return navigationBarMenuIcon;
    }

    public String getBackButtonImage() {
        return backButtonImage;
    }

    public boolean getShouldReplaceMenuImageWithCloseButton() {
        return shouldReplaceMenuImageWithCloseButton;
    }

    public int getCloseButtonTextColor() {
        return closeButtonTextColor;
    }

    public boolean getShouldUseAppetizeNavigationBarLogo() { return shouldUseAppetizeNavigationBarLogo; }
}
