package com.belravel.nba.mobile.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.stubs.accountserver.AccountServer;
import com.belravel.stubs.contentserver.ContentServer;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The media feeds (or the account API stand-in) served on localhost as the app's base URL, and a wait on the main looper. */
public final class MediaTestSupport
{
    private MediaTestSupport() {}

    /** Robolectric starts a declared content provider only when asked: the Facebook SDK's initialiser. */
    public static void startFacebookProvider()
    {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
    }

    /**
     * Both the flag and the URL are set, and stop() clears both.
     */
    private static void useBaseUrl(String url)
    {
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl(url);
    }

    public static ContentServer serveFeeds() throws Exception
    {
        return serveFeeds("/media/feeds");
    }

    /** The test resource folder's feeds as the base URL. */
    public static ContentServer serveFeeds(String folder) throws Exception
    {
        // The Facebook provider is started before the server comes up and the base URL is
        // switched.
        startFacebookProvider();
        ContentServer server = new ContentServer(new File(MediaTestSupport.class.getResource(folder).toURI()), 0);
        useBaseUrl(server.baseUrl());
        return server;
    }

    /** The account API stand-in as the base URL, with the account fan@example.org (secret1); the app signed out. */
    public static AccountServer serveAccounts() throws Exception
    {
        AccountServer server = new AccountServer(new File(MediaTestSupport.class.getResource("/media/feeds").toURI()), 0);
        server.addUser("fan@example.org", "secret1");
        useBaseUrl(server.baseUrl());
        startSignedOut();
        return server;
    }

    /** The app's accounts started on the account API at the base URL, signed out (each test's app). */
    public static void startSignedOut()
    {
        startFacebookProvider();
        BelravelAccountManager.init(RuntimeEnvironment.getApplication());
        BelravelAccountManager.signOut();
        // Fails the setup right away if the account config could not be loaded from the base URL.
        assertNotNull(BelravelAccountManager.loadConfig());
    }

    /**
     * Serves one feed written into dir (its image URLs point at the feeds server) as the base URL;
     * stop it before the feeds server.
     */
    public static ContentServer serveFeed(File dir, String name, String xml) throws Exception
    {
        // The name may include subfolders, which must already exist. An existing file of that name
        // is overwritten.
        Files.write(new File(dir, name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
        ContentServer server = new ContentServer(dir, 0);
        // Replaces only the URL and leaves OVERRIDE_BASE_URL as serveFeeds set it, so serveFeeds
        // must run first. Stopping this server does not restore the feeds URL.
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
        return server;
    }

    /** Starts the launcher, taps the card carrying this link and builds the screen that the tap opened. */
    public static <T extends Activity> T openFromLauncher(Class<T> type, String link) throws Exception
    {
        Intent opened = HomeCards.tap(link);
        assertEquals(type.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(type, opened).setup().get();
    }

    public static void stop(ContentServer server)
    {
        // The override is cleared before the server stops.
        resetBaseUrl();
        server.stop();
    }

    public static void stop(AccountServer server)
    {
        resetBaseUrl();
        server.stop();
    }

    private static void resetBaseUrl()
    {
        // BaseConfig is static. Without this reset, the next test in the same process would still
        // load from a stopped server.
        BaseConfig.OVERRIDE_BASE_URL = false;
        BaseConfig.setOverridenBaseUrl(null);
    }

    public static void await(Callable<Boolean> done) throws Exception
    {
        // At most 1000 rounds. Each moves the looper clock 20 ms and sleeps 10 ms of real time for
        // background threads: up to 20 s of looper time and at least 10 s of real time. The assert
        // after the loop checks the condition once more.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            // lets the clock move too, for frames and the player's scheduled events
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Fails unless the view is on screen with room of its own: shown, wider and taller than 0 px, inside the window. */
    public static <T extends View> T assertShown(T view)
    {
        // Runs pending layout so the sizes read below are current.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is not shown", view.isShown());
        // getGlobalVisibleRect is false when the view is clipped entirely out of the window.
        assertTrue(view + " has no room", view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect()));
        return view;
    }

    /** The view under root that shows this text, on screen and wide enough for its first word. */
    public static TextView assertShown(View root, String text)
    {
        shadowOf(Looper.getMainLooper()).idle();
        TextView view = findText(root, text);
        assertNotNull("nothing shows \"" + text + "\"", view);
        assertShown(view);
        // Only the first word must fit in the content width; later words may wrap. For "Belravel
        // win the opener" that is "Belravel", measured with the view's own paint.
        assertTrue(text + " has no room", view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight()
                >= view.getPaint().measureText(text.trim().split(" ")[0]));
        return view;
    }

    private static TextView findText(View root, String text)
    {
        // Skips INVISIBLE and GONE subtrees. The match is on the whole text, case-sensitive.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of the given type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type)
    {
        // Checks root itself first, then its children depth first. Returns null if nothing
        // matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
