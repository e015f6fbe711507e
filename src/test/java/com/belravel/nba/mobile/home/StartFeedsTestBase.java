package com.belravel.nba.mobile.home;

import android.app.Activity;
import android.content.Intent;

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

import java.util.List;

/**
 * The home tests' setup: the example feed (StartFeeds) served as the app's base URL for the class,
 * the app's content providers started with each test's app, and the launcher started as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartFeedsTestBase {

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
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
    }

    @AfterClass
    public static void stop() {
        feeds.stop();
    }

    /** Starts the launcher as a user starts the app, once the app modes are in, and runs it this long. */
    static NBAHomeActivity launchHome(long millis) throws Exception {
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
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StartFeeds.settle(millis);
        return activity;
    }

    /** The texts the activity shows, in view order. */
    static List<String> texts(Activity activity) {
        return StartFeeds.texts(activity.getWindow().getDecorView());
    }
}
