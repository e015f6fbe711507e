package com.belravel.nba.mobile.home;

import android.content.Intent;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.integration.util.URLResolver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 5, card lists: a CARDS link opens CardListActivity on the cards feed of its path (under the
 * mode's cards base URL), whose list fragment shows the cards; a path with no feed shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class CardListActivityTest {

    private static StartFeeds feeds;

    @BeforeClass
    public static void serve() throws Exception {
        feeds = new StartFeeds();
    }

    @AfterClass
    public static void stop() {
        feeds.stop();
    }

    private List<String> open(String link) throws Exception {
        StartFeeds.startProviders();
        feeds.awaitMode();
        Intent intent = BaseApplication.urlResolver.intentForUrl(link, RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertEquals(CardListActivity.class.getName(), intent.getComponent().getClassName());
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class, intent).setup().get();
        StartFeeds.settle(3000);
        return StartFeeds.texts(list.getWindow().getDecorView());
    }

    @Test
    public void cardsLinkShowsTheCardsOfItsPath() throws Exception {
        List<String> texts = open("yc://feature/CARDS?path=/Card/Index&title=Arena");
        assertTrue(texts.toString(), texts.contains("Arena"));
        assertTrue(texts.toString(), texts.contains("Season tickets on sale"));

        texts = open("yc://feature/CARDS?path=/Card/Missing&title=Arena");
        assertFalse(texts.toString(), texts.contains("Season tickets on sale"));
    }
}
