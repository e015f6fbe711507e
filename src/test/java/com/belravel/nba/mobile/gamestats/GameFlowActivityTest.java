package com.belravel.nba.mobile.gamestats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belravel.nba.mobile.gamestats.gameflow.GameFlowActivity;
import com.belravel.nba.mobile.statistics.StatsFeedsTestBase;
import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game flow screen on the flow feed of a game in progress and of a game not started. */
@RunWith(RobolectricTestRunner.class)
public class GameFlowActivityTest extends StatsFeedsTestBase {
    /**
     * Idles the main looper, then waits until the given TextView has text. Live games wait on the
     * home total; games not started wait on no_content_text.
     */
    private GameFlowActivity open(String gameId, int viewId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameFlowActivity.class);
        intent.putExtra(GameFlowActivity.EXTRA_GAME_ID, gameId);
        GameFlowActivity activity = Robolectric.buildActivity(GameFlowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> activity.findViewById(viewId) != null && ((TextView) activity.findViewById(viewId)).getText().length() > 0);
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
        // While live, no single play is picked, so the current line is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.game_flow_score_current_line).getVisibility());
        // The detail view is INVISIBLE rather than GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.game_flow_detail_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_content_text).getVisibility());
    }

    /** A game not started shows the feed's unavailable text instead of a chart. */
    @Test
    public void gameNotStartedShowsTheUnavailableText() throws Exception {
        // G2 is the game not started.
        GameFlowActivity activity = open("G2", R.id.no_content_text);
        TextView noContent = (TextView) activity.findViewById(R.id.no_content_text);
        assertEquals(View.VISIBLE, noContent.getVisibility());
        assertEquals("Game flow starts at tip-off", noContent.getText().toString());
    }
}
