package com.belravel.nba.mobile.statistics.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.media.MediaActivity;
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

/** The player page as a PLAYER link opens it, on the player feed served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class TabletPlayerActivityTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // before the Application starts, which reads the base-URL setting
        server = new ContentServer(new File(TabletPlayerActivityTest.class.getResource("/stats/feeds").toURI()), 0);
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

    private static String text(TabletPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The card shows bio, basic line and leader stats; the graph segments take the graphs' headings
     * and switch between them; recent games and season stats get a header and table each (an empty
     * recent section none); the news card lists the player's news and the button opens all of it.
     */
    @Test
    public void playerCardStatsAndNews() throws Exception {
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/PLAYER?id=p1"), RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
        TabletPlayerActivity activity = Robolectric.buildActivity(TabletPlayerActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && ((TextView) activity.findViewById(R.id.player_activity_player_card_name)).getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Ann Able", text(activity, R.id.player_activity_player_card_name));
        assertEquals("G-4 6-1, 180", text(activity, R.id.player_activity_player_basic_info));
        assertEquals("Guard from State.", text(activity, R.id.player_activity_bio_card_text));
        assertEquals("APG", text(activity, R.id.player_activity_player_card_heading_two));
        assertEquals("6.0", text(activity, R.id.player_activity_player_card_stat_two));
        assertEquals("SEASON", text(activity, R.id.button_seg_left));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar_stats_frame).getVisibility());
        activity.findViewById(R.id.button_seg_right).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.career_bar_stat_view).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.season_bar_stat_view).getVisibility());

        ViewGroup stats = (ViewGroup) activity.findViewById(R.id.player_activity_stats_frame);
        assertEquals(4, stats.getChildCount());
        assertEquals("RECENT GAMES - LAST 2", ((TextView) stats.getChildAt(0).findViewById(R.id.header_in_page_text)).getText().toString());
        assertEquals("REGULAR SEASON", ((TextView) stats.getChildAt(2).findViewById(R.id.header_in_page_text)).getText().toString());

        ViewGroup news = (ViewGroup) activity.findViewById(R.id.player_activity_media_items_mobile);
        assertEquals(1, news.getChildCount());
        assertEquals("Able scores 30", ((TextView) news.getChildAt(0).findViewById(R.id.media_card_title)).getText().toString());
        activity.findViewById(R.id.player_activity_related_media_button).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("/Player/News/p1", all.getStringExtra("Media Activity extra path"));
    }
}
