package com.belravel.nba.mobile.home;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: the launcher, started as a user starts the app, shows the splash and then the home of the
 * served feeds (alert in the headline's place, cards, the menu's bottom tabs); a missing or
 * malformed home feed leaves the frame up without its items.
 */
public class NBAHomeActivityTest extends StartFeedsTestBase {

    private List<String> launch() throws Exception {
        return texts(launchHome(7000));
    }

    @Test
    public void launcherShowsTheHomeOfTheFeed() throws Exception {
        List<String> texts = launch();
        // the alert takes the headline's place (key dates), the cards tab shows the cards feed
        assertTrue(texts.toString(), texts.contains("Doors open at 6pm tonight"));
        assertFalse(texts.toString(), texts.contains("Draft Lottery"));
        assertTrue(texts.toString(), texts.contains("Season tickets on sale"));
        assertTrue(texts.toString(), texts.contains("Standings"));
    }

    @Test
    public void missingOrMalformedHomeFeedShowsNoItems() throws Exception {
        try {
            feeds.put("Home", "<Home><State>O");
            List<String> texts = launch();
            assertFalse(texts.toString(), texts.contains("Doors open at 6pm tonight"));
            assertFalse(texts.toString(), texts.contains("Season tickets on sale"));

            new java.io.File(feeds.dir, "Home").delete();
            texts = launch();
            assertFalse(texts.toString(), texts.contains("Doors open at 6pm tonight"));
            assertFalse(texts.toString(), texts.contains("Season tickets on sale"));
        } finally {
            feeds.restore("Home");
        }
    }
}
