/*
 * Holds app-wide typefaces for a primary and a title family, four styles each, and applies font
 * assets to view trees. Each getter falls back to a platform default while its field is null,
 * either because its setter was never called or because it was given null: bold and bold-italic
 * fall back to DEFAULT_BOLD, regular and italic to DEFAULT. applyTypeface loads a font from the
 * assets' fonts folder once per name, keeps it in a static map, then sets it with the given style
 * on the view and on every TextView beneath it.
 */
package com.belravel.common.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public class FontService {
    private static Typeface PRIMARY_BOLD;
    private static Typeface PRIMARY_ITALIC;
    private static Typeface PRIMARY_REGULAR;
    private static Typeface PRIMARY_BOLD_ITALIC;

    public static Typeface primaryBold() {
        return (PRIMARY_BOLD == null) ? Typeface.DEFAULT_BOLD : PRIMARY_BOLD;
    }

    public static void setPrimaryBold(Typeface primaryBold) {
        PRIMARY_BOLD = primaryBold;
    }

    public static Typeface primaryItalic() {
        // Italic falls back to the plain DEFAULT face, not an italic one.
        return (PRIMARY_ITALIC == null) ? Typeface.DEFAULT : PRIMARY_ITALIC;
    }

    public static void setPrimaryItalic(Typeface primaryItalic) {
        PRIMARY_ITALIC = primaryItalic;
    }

    public static Typeface primaryRegular() {
        return (PRIMARY_REGULAR == null) ? Typeface.DEFAULT : PRIMARY_REGULAR;
    }

    public static void setPrimaryRegular(Typeface primaryRegular) {
        PRIMARY_REGULAR = primaryRegular;
    }

    public static Typeface primaryBoldItalic() {
        return (PRIMARY_BOLD_ITALIC == null) ? Typeface.DEFAULT_BOLD : PRIMARY_BOLD_ITALIC;
    }

    public static void setPrimaryBoldItalic(Typeface primaryBoldItalic) {
        PRIMARY_BOLD_ITALIC = primaryBoldItalic;
    }

    private static Typeface TITLE_BOLD;
    private static Typeface TITLE_ITALIC;
    private static Typeface TITLE_REGULAR;
    private static Typeface TITLE_BOLD_ITALIC;

    public static Typeface titleBold() {
        return (TITLE_BOLD == null) ? Typeface.DEFAULT_BOLD : TITLE_BOLD;
    }

    public static void setTitleBold(Typeface titleBold) {
        TITLE_BOLD = titleBold;
    }

    public static Typeface titleItalic() {
        return (TITLE_ITALIC == null) ? Typeface.DEFAULT : TITLE_ITALIC;
    }

    public static void setTitleItalic(Typeface titleItalic) {
        TITLE_ITALIC = titleItalic;
    }

    public static Typeface titleRegular() {
        return (TITLE_REGULAR == null) ? Typeface.DEFAULT : TITLE_REGULAR;
    }

    public static void setTitleRegular(Typeface titleRegular) {
        TITLE_REGULAR = titleRegular;
    }

    public static Typeface titleBoldItalic() {
        return (TITLE_BOLD_ITALIC == null) ? Typeface.DEFAULT_BOLD : TITLE_BOLD_ITALIC;
    }

    public static void setTitleBoldItalic(Typeface titleBoldItalic) {
        TITLE_BOLD_ITALIC = titleBoldItalic;
    }

    /**
     * Created lazily on the first applyTypeface call and keyed by the file name under fonts/, so
     * each name is loaded from assets at most once while the class stays loaded.
     */
    private static HashMap<String, Typeface> typefaceCache;

    public static void applyTypeface(Context context, String fontName, View view, int style) {
        if (typefaceCache == null) {
            typefaceCache = new HashMap<String, Typeface>();
        }


        Typeface tf = null;
        // Only non-null typefaces are ever stored, so a hit always yields a usable typeface.
        if (typefaceCache.containsKey(fontName)) {
            tf = typefaceCache.get(fontName);
        } else {
            // The asset path is fonts/ plus fontName, so a name of Body.ttf loads fonts/Body.ttf.
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            if (tf != null) {
                typefaceCache.put(fontName, tf);
            }
        }

        if (tf == null) {
            return;
        }

        // The two checks are independent, so a view that is a ViewGroup gets the typeface pushed
        // down to its descendants.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(tf, style);
        }
        if (view instanceof ViewGroup) {
            applyFontToChildren((ViewGroup) view, tf, style);
        }


    }

    /**
     * Walks the tree depth-first, setting the same typeface and style on every TextView at any
     * nesting level.
     */
    private static void applyFontToChildren(ViewGroup viewGroup, Typeface tf, int style) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(tf, style);
            }
            if (child instanceof ViewGroup) {
                applyFontToChildren((ViewGroup) child, tf, style);
            }
        }
    }
}
