package com.belravel.nba.mobile.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the venue tests check a screen for: views shown with a size, inside the window; a drawn screen;
 * and a copy of a feed folder, beside which a home of the tester's own is written.
 */
public final class VenueTestSupport {

    private VenueTestSupport() {
    }

    /** Shown on the screen: visible, with a size, and inside the window. */
    public static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
    }

    /** Whether a text view under this view shows the text on the screen. */
    public static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return onScreen(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Draws the window as the user sees it into target/png. */
    public static void draw(View window, String png) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/" + png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A copy of a test resources folder in a temp dir, for a stand-in to serve (src/ is never written). */
    public static File copyOf(String resource) throws Exception {
        Path from = Paths.get(VenueTestSupport.class.getResource(resource).toURI());
        Path to = Files.createTempDirectory("venue-feeds");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path copy = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(copy);
                else Files.copy(p, copy);
            }
        }
        return to.toFile();
    }
}
