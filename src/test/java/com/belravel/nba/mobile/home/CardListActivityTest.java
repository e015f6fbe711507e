package com.belravel.nba.mobile.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belravel.nba.mobile.gameday.activity.CardOptionsChooserActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Card lists: a CARDS link opens CardListActivity on the cards feed of its path (under the
 * mode's cards base URL), whose list fragment shows the cards; a path with no feed shows none. A
 * CARD_OPTIONS link with a gameday choice saved opens that choice's cards.
 */
public class CardListActivityTest extends StartFeedsTestBase {

    /**
     * JUnit makes a new test instance for each test, so this list holds only the current test's
     * controllers, in the order they were started.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes the lists, which reload on the app's mode bus: a later class's mode would reload them from its server. */
    @After
    public void close() {
        // Each controller goes through pause, stop and destroy in that order, the way a closed
        // activity would.
        for (ActivityController<?> cards : opened) cards.pause().stop().destroy();
    }

    private Activity start(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        ActivityController<? extends Activity> cards = Robolectric.buildActivity(type, intent).setup();
        opened.add(cards);
        // The settle call with 3000 runs before the activity is handed back, so the list's feed
        // load has that time before its texts are collected once.
        StartFeeds.settle(3000);
        return cards.get();
    }

    private List<String> open(String url) throws Exception {
        // awaitMode runs before link resolution, so the link is resolved under the mode the feeds
        // server is in.
        feeds.awaitMode();
        Intent intent = link(url);
        // The link must resolve to CardListActivity before it is started, so a wrong route fails
        // here instead of showing as missing texts.
        assertEquals(CardListActivity.class.getName(), intent.getComponent().getClassName());
        return texts(start(CardListActivity.class, intent));
    }

    @Test
    public void cardsLinkShowsTheCardsOfItsPath() throws Exception {
        List<String> texts = open("yc://feature/CARDS?path=/Card/Index&title=Arena");
        assertTrue(texts.toString(), texts.contains("Arena"));
        assertTrue(texts.toString(), texts.contains("Season tickets on sale"));

        // The same title with a path that has no cards feed; only the card's absence is asserted.
        texts = open("yc://feature/CARDS?path=/Card/Missing&title=Arena");
        assertFalse(texts.toString(), texts.contains("Season tickets on sale"));
    }

    @Test
    public void savedGamedayChoiceOpensItsCards() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the choice as the gameday chooser saves it
        prefs.edit().putString(CardOptionsChooserActivity.GAMEDAY_TYPE_ID, "/Card/Index").apply();
        try {
            feeds.awaitMode();
            Intent intent = link("yc://feature/CARD_OPTIONS?title=Gameday");
            assertEquals(CardOptionsCardListActivity.class.getName(), intent.getComponent().getClassName());
            Activity cards = start(CardOptionsCardListActivity.class, intent);
            shown(cards, "Season tickets on sale");
        } finally {
            // The saved choice is removed on every outcome, so later tests start with no gameday
            // choice.
            prefs.edit().remove(CardOptionsChooserActivity.GAMEDAY_TYPE_ID).apply();
        }
    }
}
