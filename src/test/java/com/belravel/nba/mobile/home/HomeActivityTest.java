package com.belravel.nba.mobile.home;

import android.content.Intent;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * The older home: an app that is not cards-style makes HomeActivity its home (the home
 * link opens it), which shows the home feed's alert and the rows of its list.
 */
public class HomeActivityTest extends StartFeedsTestBase {

    /** The app's start-up again with this style (the router is made once per process). */
    private static void startApp(boolean cardsStyle) {
        // The flag is set before the resolver field is cleared and the configuration reloaded, so
        // the resolver made again reads the new style.
        Config.CARDS_STYLE_APP = cardsStyle;
        ReflectionHelpers.setStaticField(YCUrlResolver.class, "resolver", null);
        BaseApplication.loadConfiguration();
    }

    @Test
    public void olderHomeShowsTheHomeFeed() throws Exception {
        startApp(false);
        try {
            // the home's media list, on a feed of this test's own
            feeds.put("Home", new String(Files.readAllBytes(new File(feeds.dir, "Home").toPath()), StandardCharsets.UTF_8)
                    .replace("<Lists />", "<Lists Default=\"M\"><List Title=\"Latest\">M</List></Lists>"));
            feeds.put("Media/Short", "<Media><YinzNode /><Section Heading=\"Latest\"><Item Type=\"A\"><Id>a1</Id>"
                    + "<Title>Lanterns win the opener</Title><Date>2026-12-14</Date></Item></Section></Media>");
            feeds.awaitMode();
            // The home link must resolve to HomeActivity once the style is off, which is checked
            // before the activity starts.
            Intent intent = link("yc://feature/HOME");
            assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
            HomeActivity home = start(HomeActivity.class, intent, 7000);
            shown(home, "Doors open at 6pm tonight");
            shown(home, "Lanterns win the opener");
        } finally {
            // Puts back the home feed and removes Media/Short, then switches back to the cards
            // style, whatever the test's outcome.
            feeds.restore("Home");
            new File(feeds.dir, "Media/Short").delete();
            startApp(true);
        }
    }

    @Test
    public void olderHomeShowsTheLiveGameHeadline() throws Exception {
        startApp(false);
        try {
            // a live game in the home feed (no alert over it) and its box score, feeds of this test's own
            feeds.put("Home", new String(Files.readAllBytes(new File(feeds.dir, "Home").toPath()), StandardCharsets.UTF_8)
                    .replace("<State>O</State>", "<State>C</State>").replaceAll("(?s)<Alerts>.*</Alerts>", "")
                    .replace("<Current />", "<Current>G5</Current>"));
            // Away is COM with 64 and home LAN with 71, which is why the headline is expected to
            // read "COM @ LAN" with 64 and 71, the state Q3 2:15 and the home points leader R.
            // Vance.
            feeds.put("Game/BoxScore/G5", "<BoxScore><YinzNode /><Id>G5</Id><State>C</State><GameState>Q3 2:15</GameState>"
                    + "<HomeTeam Name=\"Lanterns\" TriCode=\"LAN\" Score=\"71\" /><AwayTeam Name=\"Comets\" TriCode=\"COM\" Score=\"64\" />"
                    + "<Leaders><Category0 Title=\"PTS\"><HomeLeader Name=\"R. Vance\" StatLine=\"22 PTS\" />"
                    + "<AwayLeader Name=\"T. Okafor\" StatLine=\"19 PTS\" /></Category0></Leaders></BoxScore>");
            feeds.awaitMode();
            HomeActivity home = start(HomeActivity.class, link("yc://feature/HOME"), 7000);
            // Renders the home under the name "older-home-live-game"; the text checks below do not
            // depend on it.
            HomeCards.draw(home, "older-home-live-game");
            shown(home, "COM @ LAN");
            shown(home, "64");
            shown(home, "71");
            shown(home, "Q3 2:15");
            shown(home, "R. Vance");
        } finally {
            feeds.restore("Home");
            // The G5 box score did not exist before the test, so it is deleted instead of
            // restored.
            new File(feeds.dir, "Game/BoxScore/G5").delete();
            startApp(true);
        }
    }
}
