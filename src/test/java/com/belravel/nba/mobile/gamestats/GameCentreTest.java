package com.belravel.nba.mobile.gamestats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.ui.AbsoluteIconView;
import com.belravel.nba.mobile.gamestats.fragment.BoxScoreTabFragment;
import com.belravel.nba.mobile.gamestats.fragment.NewsFragment;
import com.belravel.nba.mobile.gamestats.fragment.OverViewTabFragment;
import com.belravel.nba.mobile.gamestats.fragment.ShotTrackerFragment;
import com.belravel.nba.mobile.gamestats.plays.PlayByPlayFragment;
import com.belravel.nba.mobile.gamestats.plays.TabletPlayByPlayFragment;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.injury.InjuryFragment;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.statistics.StatsFeedsTestBase;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The game centre, from the launcher's home card or as the home's game rows open it, on the feeds of a game in progress served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class GameCentreTest extends StatsFeedsTestBase {
    /** A home card's game centre link, on the feed's game in progress (GT_BOX opens the plain box score here). */
    private static final String GAME = "yc://feature/GT_PLAYS?id=G1";

    @BeforeClass
    public static void home() throws IOException {
        homeCards(GAME);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(GameStatsTabActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (T) f;
        return null;
    }

    /** The news tab of an open game, once its list has its adapter. */
    private static RecyclerView newsList(GameStatsTabActivity activity, ViewPager pager) throws Exception {
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = (RecyclerView) find(activity, NewsFragment.class).getView().findViewById(R.id.media_list);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /** Puts the nodes after the feed's first empty YinzNode, and gives back the feed as it was, for the test to restore. */
    private static byte[] addToFeed(File feed, String nodes) throws IOException {
        byte[] was = Files.readAllBytes(feed.toPath());
        Files.write(feed.toPath(), new String(was, StandardCharsets.UTF_8).replace("<YinzNode />", "<YinzNode />" + nodes)
                .getBytes(StandardCharsets.UTF_8));
        return was;
    }

    /**
     * The box score's GT_BOX buttons become the tabs; the overview's score grid, head-to-head and
     * game flow, the box score, the plays by period, the shot tracker and the game's news each show their feed.
     */
    @Test
    public void tabsShowTheGamesFeeds() throws Exception {
        final GameStatsTabActivity activity = open("G1");
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_segmented_pager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("OVERVIEW", pager.getAdapter().getPageTitle(0));
        assertEquals("PLAYS", pager.getAdapter().getPageTitle(2));
        assertEquals(0, pager.getCurrentItem());

        final OverViewTabFragment overview = find(activity, OverViewTabFragment.class);
        assertNotNull(overview);
        await(() -> overview.getView().findViewById(R.id.yinz_menu_activity_spinner_frame).getVisibility() == View.GONE);
        View o = overview.getView();
        assertEquals(View.GONE, o.findViewById(R.id.yinz_menu_activity_spinner_frame).getVisibility());
        // header row, then away and home: tricode, Q1, Q2, total
        ViewGroup grid = (ViewGroup) o.findViewById(R.id.score_grid_table);
        assertEquals(3, grid.getChildCount());
        ViewGroup away = (ViewGroup) grid.getChildAt(1);
        assertEquals("MIA", ((TextView) away.getChildAt(0)).getText().toString());
        assertEquals("28", ((TextView) away.getChildAt(2)).getText().toString());
        assertEquals("40", ((TextView) away.getChildAt(3)).getText().toString());
        assertEquals("BOS", text(o, R.id.box_score_graph_home_team));
        assertEquals("45", text(o, R.id.game_flow_score_total_home));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        final PlayByPlayFragment plays = find(activity, PlayByPlayFragment.class);
        await(() -> ((RecyclerView) plays.getView().findViewById(R.id.play_by_play_list)).getAdapter().getItemCount() > 0);
        View p = plays.getView();
        assertEquals(2, ((RecyclerView) p.findViewById(R.id.play_by_play_list)).getAdapter().getItemCount());
        ViewGroup periods = (ViewGroup) p.findViewById(R.id.play_by_play_periods);
        assertEquals("Q2", ((TextView) periods.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, p.findViewById(R.id.play_by_play_unavailable).getVisibility());

        final BoxScoreTabFragment box = find(activity, BoxScoreTabFragment.class);
        await(() -> text(box.getView(), R.id.box_score_away_team).length() > 0);
        assertEquals("Heat  40", text(box.getView(), R.id.box_score_away_team));
        assertEquals("Q2 4:10", text(box.getView(), R.id.box_score_state));
        assertEquals(1, ((ViewGroup) box.getView().findViewById(R.id.box_score_stats_frame)).getChildCount());

        final ShotTrackerFragment shots = find(activity, ShotTrackerFragment.class);
        await(() -> shots.getView().getVisibility() == View.VISIBLE);
        assertEquals("BOSTON", ((Button) shots.getView().findViewById(R.id.st_button_team_home)).getText().toString());

        final RecyclerView media = newsList(activity, pager);
        // the section's article and video (a section header is no item of the list)
        assertEquals(2, media.getAdapter().getItemCount());
    }

    /** With the feed's filter buttons, tapping the video one leaves the game's video alone in the news list. */
    @Test
    public void newsFilterButtonShowsItsKind() throws Exception {
        File media = new File(feeds, "Game/Media/G1");
        byte[] feed = addToFeed(media, "<Buttons><Button Type=\"All\" /><Button Type=\"N\" /><Button Type=\"V\" /></Buttons>");
        try {
            GameStatsTabActivity activity = open("G1");
            final ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_segmented_pager);
            await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
            final RecyclerView list = newsList(activity, pager);
            assertEquals(2, list.getAdapter().getItemCount());
            find(activity, NewsFragment.class).getView().findViewById(R.id.media_filter_button_frame).findViewWithTag(MediaActivity.SelectedType.VIDEO).performClick();
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            Files.write(media.toPath(), feed);
        }
    }

    /** A box score whose GT_BOX buttons include the injuries (INJ) gets a tab with the game's injury report. */
    @Test
    public void injuriesTabShowsTheGamesReport() throws Exception {
        File box = new File(feeds, "Game/BoxScore/G1");
        byte[] feed = Files.readAllBytes(box.toPath());
        Files.write(box.toPath(), new String(feed, StandardCharsets.UTF_8).replace("<Button Title=\"NEWS\" Type=\"MEDIA\" />",
                "<Button Title=\"NEWS\" Type=\"MEDIA\" /><Button Title=\"INJURIES\" Type=\"INJ\" />").getBytes(StandardCharsets.UTF_8));
        try {
            GameStatsTabActivity activity = open("G1");
            final ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_segmented_pager);
            await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);
            assertEquals("INJURIES", pager.getAdapter().getPageTitle(5));
            pager.setCurrentItem(5);
            shadowOf(Looper.getMainLooper()).idle();
            final ListView list = (ListView) find(activity, InjuryFragment.class).getView().findViewById(R.id.list);
            await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
            shadowOf(list).populateItems();
            assertEquals("Boston", text(list.getChildAt(0), R.id.injury_team));
            assertEquals("Knee", text(list.getChildAt(1), R.id.injury_player_injury));
            assertEquals("Denver", text(list.getChildAt(2), R.id.injury_team));
        } finally {
            Files.write(box.toPath(), feed);
        }
    }

    /** On a tablet the plays tab's header shows each team's score and its win-loss record. */
    @Test
    public void tabletPlaysHeaderShowsTheRecords() throws Exception {
        File box = new File(feeds, "Game/BoxScore/G1");
        byte[] feed = Files.readAllBytes(box.toPath());
        Files.write(box.toPath(), new String(feed, StandardCharsets.UTF_8).replace("Score=\"45\"", "Score=\"45\" Record=\"20-5\"")
                .replace("Score=\"40\"", "Score=\"40\" Record=\"1-24\"").getBytes(StandardCharsets.UTF_8));
        Config.isTABLET = true;
        try {
            GameStatsTabActivity activity = open("G1");
            final ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_segmented_pager);
            await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
            pager.setCurrentItem(2);
            shadowOf(Looper.getMainLooper()).idle();
            final View plays = find(activity, TabletPlayByPlayFragment.class).getView();
            await(() -> text(plays, R.id.schedule_item_left_team_score).length() > 0);
            assertEquals("40", text(plays, R.id.schedule_item_left_team_score));
            assertEquals("45", text(plays, R.id.schedule_item_right_team_score));
            assertEquals("1-24", text(plays, R.id.schedule_item_left_team_record));
            assertEquals("20-5", text(plays, R.id.schedule_item_right_team_record));
        } finally {
            Config.isTABLET = false;
            Files.write(box.toPath(), feed);
        }
    }

    /** A box score whose events include a kind of play the app does not know still opens the game's tabs. */
    @Test
    public void boxScoreWithAnUnknownEventOpensTheTabs() throws Exception {
        File box = new File(feeds, "Game/BoxScore/G1");
        byte[] feed = addToFeed(box, "<Events><Event Type=\"TIMEOUT\" Time=\"4:10\" Description=\"Heat timeout\" /></Events>");
        try {
            final ViewPager pager = (ViewPager) open("G1").findViewById(R.id.tab_segmented_pager);
            await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
            assertNotNull(pager.getAdapter());
            assertEquals("OVERVIEW", pager.getAdapter().getPageTitle(0));
        } finally {
            Files.write(box.toPath(), feed);
        }
    }

    /**
     * From the launcher, the home card's game link and the SHOTS tab: the home team's make (green) and
     * miss (red) markers at their places on the drawn court.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shotMapDrawsMakesAndMisses() throws Exception {
        GameStatsTabActivity activity = Robolectric.buildActivity(GameStatsTabActivity.class, HomeCards.tap(GAME)).setup().get();
        final View decor = activity.getWindow().getDecorView();
        final ArrayList<View> tab = new ArrayList<>();
        await(() -> {
            decor.findViewsWithText(tab, "SHOTS", View.FIND_VIEWS_WITH_TEXT);
            return !tab.isEmpty();
        });
        assertTrue(tab.get(0).isShown() && tab.get(0).getWidth() > 0);
        ((View) tab.get(0).getParent()).performClick();
        final ShotTrackerFragment shots = find(activity, ShotTrackerFragment.class);
        await(() -> shots.getView().getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        AbsoluteIconView court = (AbsoluteIconView) shots.getView().findViewById(R.id.st_shot_court);
        View drawn = (View) court.getParent();
        assertTrue(court.isShown() && court.getWidth() > 0 && court.getHeight() > 0);
        Bitmap picture = Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/shot-map.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the feed's make at (0.25, 0.5) and miss at (0.75, 0.1)
        assertEquals(0xFF2E7D32, picture.getPixel((int) (court.getLeft() + 0.25f * court.getWidth()), (int) (court.getTop() + 0.5f * court.getHeight())));
        assertEquals(0xFFC62828, picture.getPixel((int) (court.getLeft() + 0.75f * court.getWidth()), (int) (court.getTop() + 0.1f * court.getHeight())));
    }

    /** As the home's game rows open a game. */
    private static GameStatsTabActivity open(String gameId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameStatsTabActivity.class);
        intent.putExtra(GameStatsTabActivity.EXTRA_GAME_ID, gameId);
        return Robolectric.buildActivity(GameStatsTabActivity.class, intent).setup().get();
    }

    /**
     * A game not started gets only the tabs its feed names, and its shot tracker shows the feed's
     * unavailable text; a game the server does not know shows the connection error and no tabs.
     */
    @Test
    public void gameNotStartedAndUnknownGame() throws Exception {
        final GameStatsTabActivity preview = open("G9");
        final ViewPager pager = (ViewPager) preview.findViewById(R.id.tab_segmented_pager);
        await(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        final View tracker = find(preview, ShotTrackerFragment.class).getView();
        await(() -> tracker.findViewById(R.id.flow_preview_text).getVisibility() == View.VISIBLE);
        assertEquals("Shot tracker starts at tip-off", text(tracker, R.id.flow_preview_text));

        final GameStatsTabActivity unknown = open("G404");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Error 404", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(((ViewPager) unknown.findViewById(R.id.tab_segmented_pager)).getAdapter());
    }
}
