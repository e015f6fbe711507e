package com.belravel.nba.mobile.home;

import android.content.Intent;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 2, the older home: an app that is not cards-style makes HomeActivity its home (the home
 * link opens it), which shows the home feed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static StartFeeds feeds;

    @BeforeClass
    public static void serve() throws Exception {
        feeds = new StartFeeds();
    }

    @AfterClass
    public static void stop() {
        feeds.stop();
    }

    /** The app's start-up again with this style (the router is made once per process). */
    private static void startApp(boolean cardsStyle) {
        Config.CARDS_STYLE_APP = cardsStyle;
        ReflectionHelpers.setStaticField(YCUrlResolver.class, "resolver", null);
        BaseApplication.loadConfiguration();
    }

    @Test
    public void olderHomeShowsTheHomeFeed() throws Exception {
        StartFeeds.startProviders();
        startApp(false);
        try {
            feeds.awaitMode();
            Intent intent = BaseApplication.urlResolver.intentForUrl("yc://feature/HOME", RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
            assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            StartFeeds.settle(7000);
            List<String> texts = StartFeeds.texts(home.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Doors open at 6pm tonight"));
        } finally {
            startApp(true);
        }
    }
}
