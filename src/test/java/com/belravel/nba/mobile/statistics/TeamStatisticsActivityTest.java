package com.belravel.nba.mobile.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.gamestats.player.fragment.StatsGroupView;
import com.belravel.nba.mobile.statistics.player.TabletPlayerActivity;
import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The team statistics as a TEAM_STATS link opens them, on the team's statistics feed served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class TeamStatisticsActivityTest extends StatsFeedsTestBase {
    /**
     * A headed section gets its header; players are sorted by their rank in the primary column (the name); a
     * section without heading or players is a bare header row. A player row opens the player page.
     */
    @Test
    public void sectionsListPlayersAndOpenTheirPage() throws Exception {
        Intent intent = link("yc://feature/TEAM_STATS?teamID=BOS");
        TeamStatisticsActivity activity = Robolectric.buildActivity(TeamStatisticsActivity.class, intent).setup().get();
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.stats_frame);
        // The feed arrives asynchronously. Waiting for the first child and then asserting three
        // requires every section to be added in the same looper pass.
        await(() -> frame.getChildCount() > 0);
        assertEquals(3, frame.getChildCount());
        assertEquals("PLAYERS", ((TextView) frame.getChildAt(0).findViewById(R.id.header_in_page_text)).getText().toString());
        ViewGroup players = (ViewGroup) frame.getChildAt(1).findViewById(R.id.primary_frame);
        // Three rows: the column header at 0, then players p1 and p2 at 1 and 2.
        assertEquals(3, players.getChildCount());
        assertEquals("p1", ((StatsGroupView.StatRow) players.getChildAt(1).getTag()).tag);
        assertEquals("p2", ((StatsGroupView.StatRow) players.getChildAt(2).getTag()).tag);
        assertTrue(frame.getChildAt(2) instanceof StatsGroupView);
        // One row, the header alone: the section with neither heading nor players.
        assertEquals(1, ((ViewGroup) frame.getChildAt(2).findViewById(R.id.primary_frame)).getChildCount());

        players.getChildAt(1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabletPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("p1", player.getStringExtra(TabletPlayerActivity.EXTRA_ID));
    }

    /** In canned mode the screen reads its bundled raw statistics (the column header only) instead of the server. */
    @Test
    public void cannedModeReadsTheRawStatistics() throws Exception {
        // CANNED is static, so the finally block resets it before any other test can read it.
        BaseConfig.CANNED = true;
        try {
            Intent intent = link("yc://feature/TEAM_STATS?teamID=NONE");
            TeamStatisticsActivity activity = Robolectric.buildActivity(TeamStatisticsActivity.class, intent).setup().get();
            ViewGroup frame = (ViewGroup) activity.findViewById(R.id.stats_frame);
            await(() -> frame.getChildCount() > 0);
            assertEquals(2, frame.getChildCount());
            assertEquals("PLAYERS", ((TextView) frame.getChildAt(0).findViewById(R.id.header_in_page_text)).getText().toString());
            // One row: the raw statistics hold only the column header.
            assertEquals(1, ((ViewGroup) frame.getChildAt(1).findViewById(R.id.primary_frame)).getChildCount());
        } finally {
            BaseConfig.CANNED = false;
        }
    }
}
