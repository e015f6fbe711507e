package com.belravel.nba.mobile.custom;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.nba.mobile.home.HomeCards;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the venue tests check a screen for: views shown with a size, inside the window; and a drawn screen.
 */
public final class VenueTestSupport {

    private VenueTestSupport() {
    }

    /** Shown on the screen: visible, with a size, and inside the window. */
    public static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Only the bottom edge is checked against the root view's height; the left, right and top
        // edges are not.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
    }

    /** Whether a text view under this view shows the text on the screen. */
    public static boolean showsText(View view, String text) {
        // The whole text must match exactly. The search stops at the first match, depth-first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return onScreen(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Draws the window as the user sees it, once its pending work has run, into target/NAME.png. */
    public static void draw(View window, String name) throws Exception {
        // Pending layout and posted work run first, so the drawing matches what the user would
        // see.
        shadowOf(Looper.getMainLooper()).idle();
        HomeCards.draw(window, name);
    }
}
