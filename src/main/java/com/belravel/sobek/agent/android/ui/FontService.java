/*
 * Keeps process-wide typefaces for two families, primary and title, in four styles each, which
 * FontTextView reads when a view is constructed. A setter only changes the static slot, so views
 * built earlier keep the typeface they already applied, and fonts must be set before views are
 * inflated. Bold and bold-italic getters fall back to DEFAULT_BOLD, regular and italic ones to
 * DEFAULT.
 */
package com.belravel.sobek.agent.android.ui;

import android.graphics.Typeface;

/**
 * Static holder for the typefaces used by FontTextView. Typefaces that are not set fall back to the system defaults.
 */
public class FontService {
    /**
     * Slots for the primary family; null makes the matching getter return its fallback.
     */
    private static Typeface PRIMARY_BOLD;
    private static Typeface PRIMARY_BOLD_ITALIC;
    private static Typeface PRIMARY_ITALIC;
    private static Typeface PRIMARY_REGULAR;

    /**
     * Slots for the title family, handled the same way.
     */
    private static Typeface TITLE_BOLD;
    private static Typeface TITLE_BOLD_ITALIC;
    private static Typeface TITLE_ITALIC;
    private static Typeface TITLE_REGULAR;

    // getters

    public static Typeface primaryBold() {
        if (PRIMARY_BOLD == null) {
            return Typeface.DEFAULT_BOLD;
        } else {
            return PRIMARY_BOLD;
        }
    }

    public static Typeface primaryItalic() {
        // An unset italic returns the upright DEFAULT; FontTextView passes Typeface.ITALIC along
        // with it so the view can slant the text.
        if (PRIMARY_ITALIC == null) {
            return Typeface.DEFAULT;
        } else {
            return PRIMARY_ITALIC;
        }
    }

    public static Typeface primaryRegular() {
        if (PRIMARY_REGULAR == null) {
            return Typeface.DEFAULT;
        } else {
            return PRIMARY_REGULAR;
        }
    }

    public static Typeface primaryBoldItalic() {
        if (PRIMARY_BOLD_ITALIC == null) {
            return Typeface.DEFAULT_BOLD;
        } else {
            return PRIMARY_BOLD_ITALIC;
        }
    }

    public static Typeface titleBold() {
        if (TITLE_BOLD == null) {
            return Typeface.DEFAULT_BOLD;
        } else {
            return TITLE_BOLD;
        }
    }

    public static Typeface titleItalic() {
        if (TITLE_ITALIC == null) {
            return Typeface.DEFAULT;
        } else {
            return TITLE_ITALIC;
        }
    }

    public static Typeface titleRegular() {
        if (TITLE_REGULAR == null) {
            return Typeface.DEFAULT;
        } else {
            return TITLE_REGULAR;
        }
    }

    public static Typeface titleBoldItalic() {
        if (TITLE_BOLD_ITALIC == null) {
            return Typeface.DEFAULT_BOLD;
        } else {
            return TITLE_BOLD_ITALIC;
        }
    }

    // setters

    public static void setPrimaryBold(Typeface primaryBold) {
        // Passing null clears the slot and restores the fallback.
        PRIMARY_BOLD = primaryBold;
    }

    public static void setPrimaryItalic(Typeface primaryItalic) {
        PRIMARY_ITALIC = primaryItalic;
    }

    public static void setPrimaryRegular(Typeface primaryRegular) {
        PRIMARY_REGULAR = primaryRegular;
    }

    public static void setPrimaryBoldItalic(Typeface primaryBoldItalic) {
        PRIMARY_BOLD_ITALIC = primaryBoldItalic;
    }

    public static void setTitleBold(Typeface titleBold) {
        TITLE_BOLD = titleBold;
    }

    public static void setTitleItalic(Typeface titleItalic) {
        TITLE_ITALIC = titleItalic;
    }

    public static void setTitleRegular(Typeface titleRegular) {
        TITLE_REGULAR = titleRegular;
    }

    public static void setTitleBoldItalic(Typeface titleBoldItalic) {
        TITLE_BOLD_ITALIC = titleBoldItalic;
    }
}
