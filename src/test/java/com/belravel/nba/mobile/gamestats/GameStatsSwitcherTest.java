package com.belravel.nba.mobile.gamestats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.gamestats.player.GamePlayerFragmentActivity;
import com.belravel.nba.mobile.gamestats.shottracker.ShotTrackerActivity;
import com.belravel.nba.mobile.statistics.StatsFeedsTestBase;
import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older game screens' segmented switcher, from the box score (as a GT_BOX link opens it) of a game not started. */
@RunWith(RobolectricTestRunner.class)
public class GameStatsSwitcherTest extends StatsFeedsTestBase {
    /**
     * The box score of a game not started shows its start (TBA here) and enables the segments;
     * the centre one opens the players and the right one the shot tracker, each for the same game.
     */
    @Test
    public void segmentsOpenTheGamesOtherScreens() throws Exception {
        // outside an NBA-feature URL group, a box score link opens the older box score screen
        Intent intent = link("yc://feature/GT_BOX?id=G9");
        assertEquals(BoxScoreActivity.class.getName(), intent.getComponent().getClassName());
        BoxScoreActivity activity = Robolectric.buildActivity(BoxScoreActivity.class, intent).setup().get();
        // The segments are enabled once the game has loaded, so the texts below are read only
        // after that point.
        await(() -> activity.titlebarButtonRight.isEnabled());
        // The padding spaces belong to the shown text and must match exactly, as must the ones
        // after the team name.
        assertEquals(" TBA", ((TextView) activity.findViewById(R.id.box_score_state)).getText().toString());
        assertEquals("Heat  ", ((TextView) activity.findViewById(R.id.box_score_away_team)).getText().toString());
        // The left segment is selected because the box score is the screen being shown.
        assertEquals(true, activity.titlebarButtonLeft.isSelected());

        activity.titlebarButtonCenter.performClick();
        // getNextStartedActivity takes the intent off the queue, so the right segment's intent is
        // read on its own below.
        Intent players = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamePlayerFragmentActivity.class.getName(), players.getComponent().getClassName());
        assertEquals("G9", players.getStringExtra(GameStatsActivity.EXTRA_GAME_ID));

        activity.titlebarButtonRight.performClick();
        Intent tracker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShotTrackerActivity.class.getName(), tracker.getComponent().getClassName());
        assertEquals("G9", tracker.getStringExtra(GameStatsActivity.EXTRA_GAME_ID));
    }
}
