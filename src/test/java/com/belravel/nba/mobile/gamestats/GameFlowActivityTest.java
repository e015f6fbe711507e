package com.belravel.nba.mobile.gamestats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.gamestats.gameflow.GameFlowActivity;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;
import com.facebook.internal.FacebookInitProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The game flow screen on the flow feed of a game in progress and of a game not started. */
@RunWith(RobolectricTestRunner.class)
public class GameFlowActivityTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // before the Application starts, which reads the base-URL setting
        server = new ContentServer(new File(GameFlowActivityTest.class.getResource("/stats/feeds").toURI()), 0);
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

    private GameFlowActivity open(String gameId, int viewId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameFlowActivity.class);
        intent.putExtra(GameFlowActivity.EXTRA_GAME_ID, gameId);
        GameFlowActivity activity = Robolectric.buildActivity(GameFlowActivity.class, intent).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView v = (TextView) activity.findViewById(viewId);
            if (v != null && v.getText().length() > 0) break;
            Thread.sleep(50);
        }
        return activity;
    }

    /**
     * The score panel shows the totals; while the game runs the cursor follows the latest play, so
     * no single play's score and detail are picked out.
     */
    @Test
    public void liveGameShowsScoresAtTheLatestPlay() throws Exception {
        GameFlowActivity activity = open("G1", R.id.game_flow_score_total_home);
        assertEquals("45", ((TextView) activity.findViewById(R.id.game_flow_score_total_home)).getText().toString());
        assertEquals("40", ((TextView) activity.findViewById(R.id.game_flow_score_total_away)).getText().toString());
        assertEquals("TOTAL", ((TextView) activity.findViewById(R.id.game_flow_score_total_line)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.game_flow_score_current_line).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.game_flow_detail_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_content_text).getVisibility());
    }

    /** A game not started shows the feed's unavailable text instead of a chart. */
    @Test
    public void gameNotStartedShowsTheUnavailableText() throws Exception {
        GameFlowActivity activity = open("G2", R.id.no_content_text);
        TextView noContent = (TextView) activity.findViewById(R.id.no_content_text);
        assertEquals(View.VISIBLE, noContent.getVisibility());
        assertEquals("Game flow starts at tip-off", noContent.getText().toString());
    }
}
