/*
 * Fades views in and out over 300 ms and title-cases text.
 */
package com.dranotix.presencesdk.util;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public final class CommonUtils {
    private static final long FADE_MILLIS = 300;

    private CommonUtils() {
    }

    public static void fadeIn(final View view) {
        // Starting from alpha 0 makes the fade begin transparent even when the view was already
        // shown. setListener(null) drops any listener that an earlier animation left on the view's
        // animator.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(FADE_MILLIS).setListener(null);
    }

    public static void fadeOut(final View view) {
        view.animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // GONE is set only after the fade ends, so the view keeps its layout space until
                // then.
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * "SEAT LOCATION" and "seat location" both become "Seat Location".
     */
    public static String toTitleCase(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        boolean startOfWord = true;
        // Lowercases the text in the default locale, then capitalises the first character and each
        // character that follows whitespace. For example, "NEW-YORK CITY" becomes "New-york City",
        // because a hyphen does not start a word.
        for (char c : text.toLowerCase(Locale.getDefault()).toCharArray()) {
            out.append(startOfWord ? Character.toTitleCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return out.toString();
    }
}
