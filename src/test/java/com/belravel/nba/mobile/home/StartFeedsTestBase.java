package com.belravel.nba.mobile.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.integration.util.URLResolver;
import com.facebook.internal.FacebookInitProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tests' setup: the example feed (StartFeeds) served as the app's base URL for the class,
 * the app's content providers started with each test's app, and the launcher started as a user does;
 * screens are drawn for real (text measured) so that tests check what shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class StartFeedsTestBase {

    /**
     * Static and made once per class, so all of a class's tests share one server and one
     * directory.
     */
    static StartFeeds feeds;

    @BeforeClass
    public static void serve() throws Exception {
        feeds = new StartFeeds();
    }

    /**
     * Android starts the manifest's content providers with the app (Robolectric does not): the
     * Facebook SDK that the frame shares through initialises itself there.
     */
    @Before
    public void startProviders() {
        // Runs before every test, because each test gets a new application.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
    }

    @AfterClass
    public static void stop() {
        feeds.stop();
    }

    /** Starts the launcher as a user starts the app, once the app modes are in, and runs it this long. */
    static NBAHomeActivity launchHome(long millis) throws Exception {
        // Cards come from the app mode, so the launch waits until the mode points at this server.
        feeds.awaitMode();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), NBAHomeActivity.class);
        return start(NBAHomeActivity.class, launch, millis);
    }

    /** The intent the app's router makes for this link, not launched. */
    static Intent link(String url) {
        return BaseApplication.urlResolver.intentForUrl(url, RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
    }

    /** Starts the activity of this intent and runs the main looper this long. */
    static <T extends Activity> T start(Class<T> type, Intent intent, long millis) throws InterruptedException {
        // setup() runs create, start, resume and makes the activity visible before the looper
        // settles.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StartFeeds.settle(millis);
        return activity;
    }

    /** The texts the activity shows, in view order. */
    static List<String> texts(Activity activity) {
        return StartFeeds.texts(activity.getWindow().getDecorView());
    }

    /** Starts the screen that the activity started last and runs the main looper this long. */
    static Activity startNext(Activity activity, long millis) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started", next);
        // Throws if the started component is not an Activity.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next, millis);
    }

    /** Runs the screen's animations (a drawer's slide) as the display does: moves the clock, draws frames. */
    static void animate(Activity activity, long millis) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out; a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // One frame per 50 ms of clock, so 500 ms draws 10 frames.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    /** The text view that shows this text on the activity's screen, with room for a line of it. */
    static TextView shown(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    static TextView shown(View root, String text) {
        TextView view = find(root, text);
        assertNotNull(text + " is not among " + StartFeeds.texts(root), view);
        Rect onScreen = new Rect();
        // False when clipped off screen. The height must hold at least one line, so text squeezed
        // below a line fails.
        assertTrue(text + " has no room on screen: " + view + " " + onScreen, view.getGlobalVisibleRect(onScreen)
                && view.getWidth() > 0 && view.getHeight() >= view.getLineHeight());
        return view;
    }

    private static TextView find(View view, String text) {
        // isShown also checks every ancestor. The first match in depth-first view order wins.
        if (!view.isShown()) return null;
        // The whole text must match exactly; a text that only contains it does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps what shows this text (its nearest tappable view) and runs the main looper this long. */
    static void tap(Activity activity, String text, long millis) throws InterruptedException {
        // Climbs to the nearest ancestor with a click listener; it assumes there is one.
        View view = shown(activity, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        StartFeeds.settle(millis);
    }
}
