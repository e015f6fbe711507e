package com.belravel.nba.mobile.home;

import android.content.Intent;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 5, card lists: a CARDS link opens CardListActivity on the cards feed of its path (under the
 * mode's cards base URL), whose list fragment shows the cards; a path with no feed shows none.
 */
public class CardListActivityTest extends StartFeedsTestBase {

    private List<String> open(String url) throws Exception {
        feeds.awaitMode();
        Intent intent = link(url);
        assertEquals(CardListActivity.class.getName(), intent.getComponent().getClassName());
        return texts(start(CardListActivity.class, intent, 3000));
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
