package com.belravel.nba.mobile.statistics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.stubs.contentserver.ContentServer;
import com.facebook.internal.FacebookInitProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The stats tests' setup: a copy of the feeds of src/test/resources/stats/feeds served on localhost as the
 * app's base URL, to which a test may add a home of its own ({@link #homeCards}).
 */
public abstract class StatsFeedsTestBase {
    private static ContentServer server;
    protected static File feeds;
    private static boolean home;

    @BeforeClass
    public static void startServer() throws Exception {
        // A copy, so homeCards can add its home to the served directory without changing the test
        // resources.
        feeds = HomeCards.copyOf("/stats/feeds");
        // before the Application starts, which reads the base-URL setting
        server = new ContentServer(feeds, 0);
        // The flag and the URL are set together and cleared together in stopServer.
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
    }

    @Before
    public void startFacebookSdk() {
        // Robolectric starts a declared content provider only when asked: the Facebook SDK's initialiser
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
    }

    /** Adds a home of one card a link to the feeds (in @BeforeClass), whose cards {@link HomeCards#tap} taps. */
    protected static void homeCards(String... links) throws IOException {
        HomeCards.serve(feeds, server.baseUrl(), links);
        // Records that a home was served, so stopServer restores the home only for classes that
        // called this.
        home = true;
    }

    @AfterClass
    public static void stopServer() {
        // These settings are static, so they are reset here; otherwise the next test class in the
        // same JVM would see this class's values.
        if (home) HomeCards.restore();
        home = false;
        BaseConfig.OVERRIDE_BASE_URL = false;
        BaseConfig.setOverridenBaseUrl(null);
        server.stop();
    }

    /** The intent the app resolves a yc:// link to, not launched. */
    protected static Intent link(String url) {
        return YCUrlResolver.get().resolveUrl(new YCUrl(url), RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
    }

    /** Runs the main looper until done holds, ten seconds at most. */
    protected static void await(Callable<Boolean> done) throws Exception {
        // 200 polls of 50 ms each is ten seconds. The loop ends quietly on timeout and leaves the
        // caller's assertions to fail. Idling the main looper runs the work posted to it.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static String text(View root, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and a NullPointerException
        // if no view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
