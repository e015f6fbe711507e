package com.belravel.nba.mobile.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.statistics.StatsFeedsTestBase;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

/** The schedule as the launcher's home card with a SCHEDULE link opens it, on the team's schedule feed served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest extends StatsFeedsTestBase {
    private static final String SCHEDULE = "yc://feature/SCHEDULE?teamID=BOS";

    @BeforeClass
    public static void home() throws IOException {
        homeCards(SCHEDULE);
    }

    /** The text of a view that is shown with a size. */
    private static String shown(View row, int id) {
        View view = row.findViewById(id);
        // Being found is not enough: a row laid out off screen or collapsed to zero size still has
        // the view, so both dimensions must be above zero.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return text(row, id);
    }

    /** The list's row at this position, scrolled to as a user does. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        // The list attaches the rows for the new selection only once the main looper runs, so let
        // it settle before reading children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt counts only attached rows, so the adapter position is shifted by the first
        // visible one; for example, position 4 with first visible 2 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * The games are listed under their sections' headings, the bye week among them; a game row opens
     * the game centre on that game and its ticket button the game's ticket page.
     */
    @Test
    public void scheduleLinkListsTheTeamsGames() throws Exception {
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, HomeCards.tap(SCHEDULE)).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The feed loads off the main thread; children 0 to 2 (heading, game and bye week) must
        // all be attached before they are read.
        await(() -> list.getChildCount() > 2);
        assertEquals("DECEMBER", shown(list.getChildAt(0), R.id.header_in_page_text));
        View game = list.getChildAt(1);
        assertEquals("Miami", shown(game, R.id.schedule_item_left_team));
        assertEquals("Boston", shown(game, R.id.schedule_item_right_team));
        assertEquals("20-5", shown(game, R.id.schedule_item_right_team_record));
        assertEquals("Sun, Dec 20", shown(game, R.id.schedule_item_left_time));
        assertEquals("BUY TICKETS", shown(game, R.id.tickets_button));
        assertEquals("Week 11", shown(list.getChildAt(2), R.id.schedule_item_week));
        // scrolled on: an away game, the opponent is the home side, on the right
        assertEquals("JANUARY", shown(row(list, 3), R.id.header_in_page_text));
        View last = row(list, 4);
        assertEquals("New York", shown(last, R.id.schedule_item_right_team));
        assertEquals("101", shown(last, R.id.schedule_item_left_team_score));

        game = row(list, 1);
        // Position 1 is the first game, under the DECEMBER heading at position 0.
        list.performItemClick(game, 1, game.getId());
        // getNextStartedActivity removes what it returns, so each started intent is read once, in
        // the order the activities were started.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameStatsTabActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("G1", opened.getStringExtra(GameStatsTabActivity.EXTRA_GAME_ID));
        game.findViewById(R.id.tickets_button).performClick();
        Intent tickets = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), tickets.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/tickets/G1", tickets.getStringExtra("Web activity extra url"));

        // The SCHEDULE_LIST link opens the same screen as SCHEDULE.
        assertEquals(ScheduleActivity.class.getName(), link("yc://feature/SCHEDULE_LIST?teamID=BOS").getComponent().getClassName());
    }
}
