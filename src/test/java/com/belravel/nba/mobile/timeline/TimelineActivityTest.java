package com.belravel.nba.mobile.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The game's scoring timeline, from the launcher through the game's box score: one row per time unit,
 * the scoring plays on their team's side; a game without plays shows the feed's message.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest
{
    private static ContentServer server;
    private String appId;

    @BeforeClass
    public static void serve() throws Exception
    {
        // The copy is served, and the home with the BOX card is written into it.
        File dir = HomeCards.copyOf("/media/feeds");
        server = new ContentServer(dir, 0);
        HomeCards.serve(dir, server.baseUrl(), "yc://feature/BOX?id=G7");
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
        HomeCards.restore();
    }

    /** A rugby league app's: its game screens' centre segment is the timeline. */
    @Before
    public void setUp()
    {
        MediaTestSupport.startFacebookProvider();
        // APP_ID is static, so it is saved here and restored in tearDown.
        appId = Config.APP_ID;
        Config.APP_ID = "NRL_BEL";
    }

    @After
    public void tearDown()
    {
        Config.APP_ID = appId;
    }

    private static TimelineActivity open(Intent intent) throws Exception
    {
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        final View root = timeline.findViewById(R.id.timeline_root);
        // The root turns visible once the game is loaded; only then are both team names checked.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return root.getVisibility() == View.VISIBLE; } });
        MediaTestSupport.assertShown(root, "Belravel");
        MediaTestSupport.assertShown(root, "Harbor");
        return timeline;
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scoringPlaysOnTheTimeScale() throws Exception
    {
        // the launcher's BOX card opens the game's box score; its TIMELINE segment opens the timeline
        final BoxScoreActivity box = MediaTestSupport.openFromLauncher(BoxScoreActivity.class, "yc://feature/BOX?id=G7");
        // The centre segment is enabled only once the box score has loaded, so the click waits for
        // it.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return box.titlebarButtonCenter.isEnabled(); } });
        MediaTestSupport.assertShown(box.getWindow().getDecorView(), "TIMELINE").performClick();
        TimelineActivity timeline = open(shadowOf(box).getNextStartedActivity());
        HomeCards.draw(timeline, "timeline");
        LinearLayout frame = (LinearLayout) timeline.findViewById(R.id.timeline_frame);
        // t0 empty; t1 spacer and play; t2 empty; t3 two plays, each after a spacer; t4 empty
        assertEquals(9, frame.getChildCount());
        // Children by index: t0 is 0; t1 is a spacer at 1 and a play at 2; t2 is 3; t3 has plays
        // at 5 and 7 after spacers at 4 and 6; t4 is 8.
        MediaTestSupport.assertShown(frame.getChildAt(2), "4-0");
        MediaTestSupport.assertShown(frame.getChildAt(2), "Al Adams");
        MediaTestSupport.assertShown(frame.getChildAt(2), " TRY ");
        MediaTestSupport.assertShown(frame.getChildAt(5), "Zed Young");
        MediaTestSupport.assertShown(frame.getChildAt(5), " GOAL ");
        MediaTestSupport.assertShown(frame.getChildAt(7), "6-2");
        // the home play's time sits in the left half, under the home team; the away play's in the right half
        int half = frame.getWidth() / 2;
        // The time text "1" of the home play.
        assertTrue(centreX(MediaTestSupport.assertShown(frame.getChildAt(2), "1")) < half);
        assertTrue(centreX(MediaTestSupport.assertShown(frame.getChildAt(5), "3")) > half);
    }

    /**
     * Screen coordinates are compared with half the frame's width, which holds only while the
     * frame starts at the screen's left edge.
     */
    private static int centreX(View view)
    {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // For example, a view at x 100 with width 40 has its centre at 120.
        return at[0] + view.getWidth() / 2;
    }

    @Test
    public void gameWithoutPlaysShowsTheFeedsMessage() throws Exception
    {
        // Opened directly with the game id rather than through a box score; G8 has no plays.
        TimelineActivity timeline = open(new Intent(RuntimeEnvironment.getApplication(), TimelineActivity.class).putExtra(GameStatsActivity.EXTRA_GAME_ID, "G8"));
        LinearLayout frame = (LinearLayout) timeline.findViewById(R.id.timeline_frame);
        // The message row is the only child.
        assertEquals(1, frame.getChildCount());
        assertEquals("Plays start at kick-off.", text(frame.getChildAt(0), R.id.timeline_plays_unavailable_message));
    }
}
