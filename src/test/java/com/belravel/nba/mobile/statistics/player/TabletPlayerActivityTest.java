package com.belravel.nba.mobile.statistics.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.statistics.StatsFeedsTestBase;
import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player page as a PLAYER link opens it, on the player feed served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class TabletPlayerActivityTest extends StatsFeedsTestBase {
    /**
     * An overload on the activity; the base's text takes a View root.
     */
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
        Intent intent = link("yc://feature/PLAYER?id=p1");
        TabletPlayerActivity activity = Robolectric.buildActivity(TabletPlayerActivity.class, intent).setup().get();
        // The name is empty until the player feed is read, so a non-empty name marks the page as
        // loaded.
        await(() -> text(activity, R.id.player_activity_player_card_name).length() > 0);
        assertEquals("Ann Able", text(activity, R.id.player_activity_player_card_name));
        assertEquals("G-4 6-1, 180", text(activity, R.id.player_activity_player_basic_info));
        assertEquals("Guard from State.", text(activity, R.id.player_activity_bio_card_text));
        assertEquals("APG", text(activity, R.id.player_activity_player_card_heading_two));
        assertEquals("6.0", text(activity, R.id.player_activity_player_card_stat_two));
        assertEquals("SEASON", text(activity, R.id.button_seg_left));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar_stats_frame).getVisibility());
        // The right segment selects the career graph.
        activity.findViewById(R.id.button_seg_right).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.career_bar_stat_view).getVisibility());
        // The season graph is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.season_bar_stat_view).getVisibility());

        ViewGroup stats = (ViewGroup) activity.findViewById(R.id.player_activity_stats_frame);
        // Header and table for recent games at 0 and 1, then header and table for the regular
        // season at 2 and 3.
        assertEquals(4, stats.getChildCount());
        assertEquals("RECENT GAMES - LAST 2", ((TextView) stats.getChildAt(0).findViewById(R.id.header_in_page_text)).getText().toString());
        assertEquals("REGULAR SEASON", ((TextView) stats.getChildAt(2).findViewById(R.id.header_in_page_text)).getText().toString());

        ViewGroup news = (ViewGroup) activity.findViewById(R.id.player_activity_media_items_mobile);
        assertEquals(1, news.getChildCount());
        assertEquals("Able scores 30", ((TextView) news.getChildAt(0).findViewById(R.id.media_card_title)).getText().toString());
        activity.findViewById(R.id.player_activity_related_media_button).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), all.getComponent().getClassName());
        // The extra's key is a literal string; it must match the key MediaActivity reads.
        assertEquals("/Player/News/p1", all.getStringExtra("Media Activity extra path"));
    }
}
