/*
 * Robolectric tests that start the home activity against feeds served from a directory, then read
 * the texts on screen to check which feed items appear. A test that changes a feed either
 * overwrites it with feeds.put or deletes its file. It undoes the change in finally: feeds.restore
 * for documents it overwrote, and deletion for documents only it adds. Card tests set a taller
 * screen with a Robolectric height qualifier and look for texts with shown. The location test
 * grants permissions and a last known fix before launching, then polls until the splash is gone.
 */
package com.belravel.nba.mobile.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.xml.Node;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher, started as a user starts the app, shows the splash and then the home of the
 * served feeds (alert in the headline's place, cards, the menu's bottom tabs); a missing or
 * malformed home feed leaves the frame up without its items. The menu's tabs and drawer items open
 * their screens; the cards home shows carousel (480x480 tiles with their titles), playoffs and
 * shot-tracker cards.
 */
public class NBAHomeActivityTest extends StartFeedsTestBase {

    /**
     * Launches the home with 7000 passed to launchHome and returns the list of texts built from
     * it; the two launcher tests compare only against this list.
     */
    private List<String> launch() throws Exception {
        return texts(launchHome(7000));
    }

    @Test
    public void launcherShowsTheHomeOfTheFeed() throws Exception {
        List<String> texts = launch();
        // the alert takes the headline's place (key dates), the cards tab shows the cards feed
        assertTrue(texts.toString(), texts.contains("Doors open at 6pm tonight"));
        // Passing texts.toString() as the message prints the whole list of shown texts when an
        // assertion fails.
        assertFalse(texts.toString(), texts.contains("Draft Lottery"));
        assertTrue(texts.toString(), texts.contains("Season tickets on sale"));
        assertTrue(texts.toString(), texts.contains("Standings"));
    }

    @Test
    public void missingOrMalformedHomeFeedShowsNoItems() throws Exception {
        try {
            // A truncated document that never closes its elements; the frame must still come up,
            // just without the home items.
            feeds.put("Home", "<Home><State>O");
            List<String> texts = launch();
            assertFalse(texts.toString(), texts.contains("Doors open at 6pm tonight"));
            assertFalse(texts.toString(), texts.contains("Season tickets on sale"));

            // Removing the served file checks the missing case against the same expectations as
            // the malformed one.
            new java.io.File(feeds.dir, "Home").delete();
            texts = launch();
            assertFalse(texts.toString(), texts.contains("Doors open at 6pm tonight"));
            assertFalse(texts.toString(), texts.contains("Season tickets on sale"));
        } finally {
            // Puts back the Home content whichever step of the try failed, so later launches see
            // the full home again.
            feeds.restore("Home");
        }
    }

    @Test
    public void tabAndDrawerItemOpenTheirScreens() throws Exception {
        try {
            // A minimal Standings document: one WEST conference, a primary stats group declaring
            // two columns, and a single Lanterns row; only that team name needs to show on the
            // screen the tab opens.
            feeds.put("Standings", "<Standings><YinzNode /><DefaultCategory>C</DefaultCategory><Leagues /><Conferences>"
                    + "<Conference Name=\"WEST\"><StatsGroup Primary=\"1\"><Stat Value=\"TEAM\" Width=\"L\" /><Stat Value=\"W\" Width=\"S\" /></StatsGroup>"
                    + "<Standing Team=\"Lanterns\" TriCode=\"LAN\" ConfRank=\"1\"><StatsGroup><Stat Value=\"Lanterns\" Rank=\"1\" /><Stat Value=\"30\" Rank=\"1\" /></StatsGroup></Standing>"
                    + "</Conference></Conferences><Divisions /></Standings>");
            NBAHomeActivity home = launchHome(7000);
            // The screen started after the tab tap must show the team from the document above.
            tap(home, "Standings", 1000);
            shown(startNext(home, 3000), "Lanterns");

            // the drawer, opened as the menu link does; a tap on its item closes it and opens the item's screen
            BaseApplication.urlResolver.intentForUrl("yc://action/MENU_OPEN", home, URLResolver.LaunchType.DO_NOT_LAUNCH);
            // animate lets the drawer's slide run before its state is read.
            animate(home, 500);
            DrawerLayout drawer = (DrawerLayout) home.superFindViewById(R.id.frame_drawer_layout);
            // The side menu sits at the END edge, so END is the gravity queried both here and
            // after the item tap.
            assertTrue(drawer.isDrawerOpen(Gravity.END));
            // shown returns the view holding "News". The loop below climbs its parents to the
            // direct child of the ExpandableListView, because performItemClick needs that row and
            // its position in the list.
            View row = shown(home.superFindViewById(R.id.frame_side_menu), "News");
            while (!(row.getParent() instanceof ExpandableListView)) row = (View) row.getParent();
            ExpandableListView list = (ExpandableListView) row.getParent();
            // Clicking through the list, not the text view, runs the list's item click path as a
            // touch would; 0 is passed as the row id.
            list.performItemClick(row, list.getPositionForView(row), 0);
            animate(home, 1000);
            assertFalse(drawer.isDrawerOpen(Gravity.END));
            // The opened screen is checked for the upper-case NEWS, not the drawer's News label.
            shown(startNext(home, 3000), "NEWS");
        } finally {
            // Standings is served only for this test, so it is deleted rather than restored.
            new File(feeds.dir, "Standings").delete();
        }
    }

    /** A mixed media tab whose cards feed is missing still shows its media. */
    @Test
    @Config(qualifiers = "h1400dp")
    public void mixedMediaTabShowsItsMediaWithoutCards() throws Exception {
        try {
            // Reads the current Home and replaces everything from the first <CardTabs to the last
            // </CardTabs> with one AGGREGATE list; (?s) lets .* cross line breaks, and the greedy
            // match swallows any tabs in between.
            feeds.put("Home", new String(Files.readAllBytes(new File(feeds.dir, "Home").toPath()), StandardCharsets.UTF_8)
                    .replaceAll("(?s)<CardTabs.*</CardTabs>", "<CardTabs Default=\"AGGREGATE\"><List Title=\"Mixed\""
                            + " MediaPath=\"/Media/Mixed\" CardPath=\"/Card/Mixed\">AGGREGATE</List></CardTabs>"));
            // Only the media path gets a document; nothing is put for the list's CardPath, so the
            // tab has media but no cards.
            feeds.put("Media/Mixed", "<Media><YinzNode /><Section Heading=\"Latest\"><Item Type=\"A\"><Id>a1</Id>"
                    + "<Title>Lanterns win the opener</Title><Date>2026-12-14</Date></Item></Section></Media>");
            shown(launchHome(7000), "Lanterns win the opener");
        } finally {
            // Home is restored, while the Media/Mixed document, added only here, is deleted.
            feeds.restore("Home");
            new File(feeds.dir, "Media/Mixed").delete();
        }
    }

    @Test
    @Config(qualifiers = "h1400dp")
    public void carouselAndPlayoffsCardsShow() throws Exception {
        try {
            // thumbnails of the size the cards declare: the tiles and the image page keep room for their titles
            Bitmap square = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
            square.eraseColor(Color.rgb(40, 90, 160));
            // Written into the served directory so the feeds server can return it at
            // /img/square.png; try-with-resources closes the stream before the home asks for the
            // image.
            try (FileOutputStream out = new FileOutputStream(new File(feeds.dir, "img/square.png"))) {
                square.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Shared tail of each thumbnail view: image, link and a declared 480x480 size, ending
            // with </View>, so each use below only opens the View and adds its Title.
            String tile = "<ImageURL>" + feeds.server.baseUrl() + "/img/square.png</ImageURL><URL>yc://feature/STANDINGS</URL>"
                    + "<Layout><Size Width=\"480\" Height=\"480\" /></Layout></View>";
            // Three cards: a full-width single view, a carousel of two views, and a playoffs
            // carousel with no views whose content the test expects from the Playoffs document
            // below.
            feeds.put("Cards/Card/Index", "<Response><Cards>"
                    + "<Card Type=\"Single\" ContentType=\"Views\" FullWidth=\"true\"><InternalName>map</InternalName><Parameters><ID>5</ID><Path></Path></Parameters>"
                    + "<Views><View Type=\"Thumbnail\" ID=\"m1\"><Title>Court map</Title>" + tile + "</Views></Card>"
                    + "<Card Type=\"Carousel\" ContentType=\"Views\"><InternalName>tours</InternalName><Parameters><ID>3</ID><Path></Path></Parameters>"
                    + "<Header><Title>Tours</Title></Header><Views><View Type=\"Thumbnail\" ID=\"t1\"><Title>Arena tour</Title>" + tile
                    + "<View Type=\"Thumbnail\" ID=\"t2\"><Title>Team store</Title>" + tile + "</Views></Card>"
                    + "<Card Type=\"Carousel\" ContentType=\"Playoffs\"><InternalName>playoffs</InternalName><Parameters><ID>4</ID><Path></Path></Parameters>"
                    + "<Header><Title>Playoffs</Title></Header></Card></Cards></Response>");
            // One final game between the two seeds; the test looks for the LAN tri-code it
            // carries.
            feeds.put("Playoffs", "<Playoffs Name=\"Lanterns\" Seed=\"1\" TriCode=\"LAN\" OpponentName=\"Comets\" OpponentSeed=\"8\" OpponentTriCode=\"COM\" VsAt=\"vs\">"
                    + "<YinzNode /><Game Id=\"P1\" Label=\"GAME 1\" HomeName=\"Lanterns\" HomeTriCode=\"LAN\" HomeScore=\"101\" AwayName=\"Comets\" AwayTriCode=\"COM\""
                    + " AwayScore=\"99\" WinnerTriCode=\"LAN\" GameState=\"FINAL\" /></Playoffs>");
            NBAHomeActivity home = launchHome(7000);
            HomeCards.draw(home, "home_carousel");
            shown(home, "Arena tour");
            shown(home, "Team store");
            shown(home, "LAN");
            shown(home, "Court map");
        } finally {
            // The index is restored, while the Playoffs document, added only here, is deleted.
            feeds.restore("Cards/Card/Index");
            new File(feeds.dir, "Playoffs").delete();
        }
    }

    /** A row that showed a playoffs card and was scrolled on to another card keeps that card when the playoffs come in. */
    @Test
    public void recycledPlayoffsRowKeepsItsNewCard() throws Exception {
        try {
            // The same playoffs card is put first and last with six tour carousels between, giving
            // eight rows at positions 0 to 7.
            String playoffs = "<Card Type=\"Carousel\" ContentType=\"Playoffs\"><InternalName>playoffs</InternalName><Parameters><ID>4</ID><Path></Path></Parameters>"
                    + "<Header><Title>Playoffs</Title></Header></Card>";
            StringBuilder cards = new StringBuilder("<Response><Cards>").append(playoffs);
            // Tour i gets ID 10+i (11 to 16), header Tours i and one thumbnail titled Tour i.
            for (int i = 1; i <= 6; i++)
                cards.append("<Card Type=\"Carousel\" ContentType=\"Views\"><InternalName>tour").append(i).append("</InternalName><Parameters><ID>").append(10 + i)
                        .append("</ID><Path></Path></Parameters><Header><Title>Tours ").append(i).append("</Title></Header><Views><View Type=\"Thumbnail\" ID=\"t").append(i)
                        .append("\"><Title>Tour ").append(i).append("</Title><ImageURL>").append(feeds.server.baseUrl()).append("/img/card.png</ImageURL><URL>yc://feature/STANDINGS</URL></View></Views></Card>");
            feeds.put("Cards/Card/Index", cards.append(playoffs).append("</Cards></Response>").toString());
            // the playoffs feed is not up yet when the home opens
            NBAHomeActivity home = launchHome(7000);
            // Putting Playoffs only after launch means the first playoffs row was bound without
            // its content, so the feed arrives while the list is being scrolled.
            feeds.put("Playoffs", "<Playoffs Name=\"Lanterns\" Seed=\"1\" TriCode=\"LAN\" OpponentName=\"Comets\" OpponentSeed=\"8\" OpponentTriCode=\"COM\" VsAt=\"vs\">"
                    + "<YinzNode /><Game Id=\"P1\" Label=\"GAME 1\" HomeName=\"Lanterns\" HomeTriCode=\"LAN\" HomeScore=\"101\" AwayName=\"Comets\" AwayTriCode=\"COM\""
                    + " AwayScore=\"99\" WinnerTriCode=\"LAN\" GameState=\"FINAL\" /></Playoffs>");
            // The header text finds the first playoffs row; climbing parents reaches the
            // RecyclerView that holds it.
            View row = shown(home, "Playoffs");
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            RecyclerView list = (RecyclerView) row.getParent();
            // Scrolls down in 60 px steps until the list can't scroll further, capped at 60 steps
            // (3600 px); settling between steps lets rows be recycled and rebound.
            for (int i = 0; i < 60 && list.canScrollVertically(1); i++) {
                list.scrollBy(0, 60);
                StartFeeds.settle(100);
            }
            // A longer settle so the late playoffs content reaches the last row.
            StartFeeds.settle(2000);
            // the last row shows the playoffs, the row above it still its tour
            assertTrue(StartFeeds.texts(list.getLayoutManager().findViewByPosition(7)).contains("Comets"));
            // Position 6 is the sixth tour; a recycled row still bound to the old playoffs card
            // would show Comets instead of Tour 6.
            List<String> texts = StartFeeds.texts(list.getLayoutManager().findViewByPosition(6));
            assertTrue(texts.toString(), texts.contains("Tour 6"));
        } finally {
            feeds.restore("Cards/Card/Index");
            new File(feeds.dir, "Playoffs").delete();
        }
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void shotTrackerCardShowsCourtAndTexts() throws Exception {
        try {
            // BoxScore and Flow for game G1 are copied from the stats test resources; only the
            // shot tracker document is written inline.
            for (String doc : new String[] {"Game/BoxScore/G1", "Game/Flow/G1"})
                feeds.put(doc, new String(Files.readAllBytes(Paths.get("src/test/resources/stats/feeds", doc)), StandardCharsets.UTF_8));
            // Two away shots: one made at (0.25, 0.5) in quarter 1 and one missed at (0.75, 0.25)
            // in quarter 2, giving the counts of 1 made and 1 missed checked below.
            feeds.put("Game/ShotTracker/G1", "<ShotTracker><IsAvailable>true</IsAvailable><HomeTeam Name=\"BOSTON\" TriCode=\"BOS\" />"
                    + "<AwayTeam Name=\"MIAMI\" TriCode=\"MIA\"><Shot X=\"0.25\" Y=\"0.5\" Made=\"true\" Quarter=\"1\" />"
                    + "<Shot X=\"0.75\" Y=\"0.25\" Made=\"false\" Quarter=\"2\" /></AwayTeam></ShotTracker>");
            // A single full-width card with one ShotTracker view, whose ID G1 matches the game
            // documents above.
            feeds.put("Cards/Card/Index", "<Response><Cards><Card Type=\"Single\" ContentType=\"Views\" FullWidth=\"true\"><InternalName>shots</InternalName>"
                    + "<Parameters><ID>6</ID><Path></Path></Parameters><Views><View Type=\"ShotTracker\" ID=\"G1\" /></Views></Card></Cards></Response>");
            NBAHomeActivity home = launchHome(7000);
            HomeCards.draw(home, "home_shot_tracker");
            // the app's team is neither side, so the away team's shots show
            shown(home, "HEAT Shot Tracker");
            shown(home, "Shots Missed 1");
            shown(home, "Shots Made 1");
            View court = home.getWindow().getDecorView().findViewById(R.id.st_shot_court);
            // The message prints the court's size, so a failure shows whether it laid out at all.
            assertTrue(court.getWidth() + "x" + court.getHeight(), court.isShown() && court.getWidth() > 0 && court.getHeight() > 0);
            // the markers, drawn at the shots' places
            Bitmap marks = Bitmap.createBitmap(court.getWidth(), court.getHeight(), Bitmap.Config.ARGB_8888);
            // Only the court view is drawn into the new bitmap, whose pixels start at 0
            // (transparent), so a nonzero pixel means something was painted there.
            court.draw(new Canvas(marks));
            // Shot coordinates scale with the court: (0.25, 0.5) maps to (width/4, height/2); an
            // 800x400 court gives pixel (200, 200).
            assertNotEquals(0, marks.getPixel(court.getWidth() / 4, court.getHeight() / 2));
            // The missed shot (0.75, 0.25) maps to (3*width/4, height/4); multiplying before
            // dividing keeps the integer result exact for widths divisible by four.
            assertNotEquals(0, marks.getPixel(court.getWidth() * 3 / 4, court.getHeight() / 4));
        } finally {
            feeds.restore("Cards/Card/Index");
            // All three game documents were added by this test, so all are deleted.
            for (String doc : new String[] {"Game/BoxScore/G1", "Game/Flow/G1", "Game/ShotTracker/G1"})
                new File(feeds.dir, doc).delete();
        }
    }

    /**
     * With location granted and a fresh fix, the frame's market check opens https to the base URL: the home and the
     * venue check still answer in a few seconds, well inside the 30 s connection timeout.
     */
    @Test
    public void homeAndVenueCheckAnswerSoonWithLocationGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted on the application's shadow before the
        // activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The network provider is enabled and given a fix stamped with the current time and 20 m
        // accuracy.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.75);
        fix.setLongitude(-73.99);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        GeoFencedVenueActivity.updateNode(new Node("YinzNode"));
        // Marks the launch so the loop below can cap its polling at 15000 ms.
        long start = System.currentTimeMillis();
        // 0 is passed here because the test does its own waiting in the loop below.
        NBAHomeActivity home = launchHome(0);
        View splash = home.superFindViewById(YinzMenuActivity.RESOURCE_ID_SPLASH);
        // Polls every 100 ms until the splash is gone, the home text is shown and the venue status
        // is known, or 15000 ms have passed. The asserts after it then fail on whichever condition
        // didn't hold.
        while (System.currentTimeMillis() - start < 15000 && !(splash.getVisibility() == View.GONE
                && texts(home).contains("Season tickets on sale") && GeoFencedVenueActivity.venueStatusKnown())) StartFeeds.settle(100);
        HomeCards.draw(home, "home-location-granted");
        assertEquals(View.GONE, splash.getVisibility());
        shown(home, "Season tickets on sale");
        // The venue check must have answered in-venue within the same window.
        assertTrue("no venue check answer", GeoFencedVenueActivity.userIsInVenue());
    }
}
