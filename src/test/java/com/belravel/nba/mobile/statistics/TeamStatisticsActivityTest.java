package com.belravel.nba.mobile.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.gamestats.player.fragment.StatsGroupView;
import com.belravel.nba.mobile.statistics.player.TabletPlayerActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;
import com.facebook.internal.FacebookInitProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The team statistics as a TEAM_STATS link opens them, on the team's statistics feed served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class TeamStatisticsActivityTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // before the Application starts, which reads the base-URL setting
        server = new ContentServer(new File(TeamStatisticsActivityTest.class.getResource("/stats/feeds").toURI()), 0);
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
    }

    @Before
    public void startFacebookSdk() {
        // Robolectric starts a declared content provider only when asked: the Facebook SDK's initialiser
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
    }

    @AfterClass
    public static void stopServer() {
        BaseConfig.OVERRIDE_BASE_URL = false;
        BaseConfig.setOverridenBaseUrl(null);
        server.stop();
    }

    /**
     * A headed section gets its header; players are sorted by their rank in the primary column (the name); a
     * section without heading or players is a bare header row. A player row opens the player page.
     */
    @Test
    public void sectionsListPlayersAndOpenTheirPage() throws Exception {
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/TEAM_STATS?teamID=BOS"), RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
        TeamStatisticsActivity activity = Robolectric.buildActivity(TeamStatisticsActivity.class, intent).setup().get();
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.stats_frame);
        for (int i = 0; i < 200 && frame.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, frame.getChildCount());
        assertEquals("PLAYERS", ((TextView) frame.getChildAt(0).findViewById(R.id.header_in_page_text)).getText().toString());
        ViewGroup players = (ViewGroup) frame.getChildAt(1).findViewById(R.id.primary_frame);
        assertEquals(3, players.getChildCount());
        assertEquals("p1", ((StatsGroupView.StatRow) players.getChildAt(1).getTag()).tag);
        assertEquals("p2", ((StatsGroupView.StatRow) players.getChildAt(2).getTag()).tag);
        assertTrue(frame.getChildAt(2) instanceof StatsGroupView);
        assertEquals(1, ((ViewGroup) frame.getChildAt(2).findViewById(R.id.primary_frame)).getChildCount());

        players.getChildAt(1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabletPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("p1", player.getStringExtra(TabletPlayerActivity.EXTRA_ID));
    }

    /** In canned mode the screen reads its bundled raw statistics (the column header only) instead of the server. */
    @Test
    public void cannedModeReadsTheRawStatistics() throws Exception {
        BaseConfig.CANNED = true;
        try {
            Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/TEAM_STATS?teamID=NONE"), RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
            TeamStatisticsActivity activity = Robolectric.buildActivity(TeamStatisticsActivity.class, intent).setup().get();
            ViewGroup frame = (ViewGroup) activity.findViewById(R.id.stats_frame);
            for (int i = 0; i < 200 && frame.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, frame.getChildCount());
            assertEquals("PLAYERS", ((TextView) frame.getChildAt(0).findViewById(R.id.header_in_page_text)).getText().toString());
            assertEquals(1, ((ViewGroup) frame.getChildAt(1).findViewById(R.id.primary_frame)).getChildCount());
        } finally {
            BaseConfig.CANNED = false;
        }
    }
}
