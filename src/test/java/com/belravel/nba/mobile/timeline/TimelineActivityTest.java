package com.belravel.nba.mobile.timeline;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The game's scoring timeline: one row per time unit, the scoring plays on their team's side; a
 * game without plays shows the feed's message.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest
{
    private ContentServer server;

    @Before
    public void setUp() throws Exception
    {
        server = MediaTestSupport.serveFeeds();
    }

    @After
    public void tearDown()
    {
        MediaTestSupport.stop(server);
    }

    private static LinearLayout open(String gameId) throws Exception
    {
        // as the game centre's segment button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimelineActivity.class).putExtra(GameStatsActivity.EXTRA_GAME_ID, gameId);
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        final View root = timeline.findViewById(R.id.timeline_root);
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return root.getVisibility() == View.VISIBLE; } });
        MediaTestSupport.assertShown(root, "Belravel");
        MediaTestSupport.assertShown(root, "Harbor");
        return (LinearLayout) timeline.findViewById(R.id.timeline_frame);
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scoringPlaysOnTheTimeScale() throws Exception
    {
        LinearLayout frame = open("G7");
        // t0 empty; t1 spacer and play; t2 empty; t3 two plays, each after a spacer; t4 empty
        assertEquals(9, frame.getChildCount());
        MediaTestSupport.assertShown(frame.getChildAt(2), "4-0");
        MediaTestSupport.assertShown(frame.getChildAt(2), "Al Adams");
        MediaTestSupport.assertShown(frame.getChildAt(2), " TRY ");
        MediaTestSupport.assertShown(frame.getChildAt(5), "Zed Young");
        MediaTestSupport.assertShown(frame.getChildAt(5), " GOAL ");
        MediaTestSupport.assertShown(frame.getChildAt(7), "6-2");
    }

    @Test
    public void gameWithoutPlaysShowsTheFeedsMessage() throws Exception
    {
        LinearLayout frame = open("G8");
        assertEquals(1, frame.getChildCount());
        assertEquals("Plays start at kick-off.", text(frame.getChildAt(0), R.id.timeline_plays_unavailable_message));
    }
}
