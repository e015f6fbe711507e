package com.dranotix.presencesdk.util;

import android.graphics.Color;

/**
 * The colour of text and icons drawn on the branding colour: DARK on light brands, LIGHT on dark.
 */
public enum PresenceSdkTheme {
    /**
     * The value is the text colour itself: LIGHT draws white, DARK draws black.
     */
    LIGHT(Color.WHITE),
    DARK(Color.BLACK);

    private final int color;

    PresenceSdkTheme(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
