package com.belravel.nba.mobile.gamestats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.gamestats.player.GamePlayerFragmentActivity;
import com.belravel.nba.mobile.gamestats.shottracker.ShotTrackerActivity;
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

/** The older game screens' segmented switcher, from the box score (as a GT_BOX link opens it) of a game not started. */
@RunWith(RobolectricTestRunner.class)
public class GameStatsSwitcherTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // before the Application starts, which reads the base-URL setting
        server = new ContentServer(new File(GameStatsSwitcherTest.class.getResource("/stats/feeds").toURI()), 0);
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
     * The box score of a game not started shows its start (TBA here) and enables the segments;
     * the centre one opens the players and the right one the shot tracker, each for the same game.
     */
    @Test
    public void segmentsOpenTheGamesOtherScreens() throws Exception {
        // outside an NBA-feature URL group, a box score link opens the older box score screen
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/GT_BOX?id=G9"), RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertEquals(BoxScoreActivity.class.getName(), intent.getComponent().getClassName());
        BoxScoreActivity activity = Robolectric.buildActivity(BoxScoreActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && !activity.titlebarButtonRight.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(" TBA", ((TextView) activity.findViewById(R.id.box_score_state)).getText().toString());
        assertEquals("Heat  ", ((TextView) activity.findViewById(R.id.box_score_away_team)).getText().toString());
        assertEquals(true, activity.titlebarButtonLeft.isSelected());

        activity.titlebarButtonCenter.performClick();
        Intent players = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamePlayerFragmentActivity.class.getName(), players.getComponent().getClassName());
        assertEquals("G9", players.getStringExtra(GameStatsActivity.EXTRA_GAME_ID));

        activity.titlebarButtonRight.performClick();
        Intent tracker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShotTrackerActivity.class.getName(), tracker.getComponent().getClassName());
        assertEquals("G9", tracker.getStringExtra(GameStatsActivity.EXTRA_GAME_ID));
    }
}
