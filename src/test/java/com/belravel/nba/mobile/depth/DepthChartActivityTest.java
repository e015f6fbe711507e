/*
 * Opens the depth chart from a DEPTH_CHART link, using the base class's link and await helpers and
 * its feeds served on localhost. It then searches the drawn field for a position icon, taps it to
 * swap the player rows, and taps a row to record the player page intent.
 */
package com.belravel.nba.mobile.depth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.nba.mobile.statistics.player.TabletPlayerActivity;
import com.belravel.nba.mobile.statistics.StatsFeedsTestBase;
import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The depth chart as a DEPTH_CHART link opens it, on the team's depth chart feed served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class DepthChartActivityTest extends StatsFeedsTestBase {
    /**
     * Depth-first search through the view tree; returns the first DepthChartIcon whose icon id
     * matches, or null if there is none.
     */
    private static DepthChartIcon icon(View view, String id) {
        if (view instanceof DepthChartIcon && id.equals(((DepthChartIcon) view).getIconId()))
            return (DepthChartIcon) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DepthChartIcon found = icon(((ViewGroup) view).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The offense opens on the quarterback's players; tapping another position on the field lists
     * its players, and a player row opens the player page.
     */
    @Test
    public void fieldPositionsListTheirPlayers() throws Exception {
        Intent intent = link("yc://feature/DEPTH_CHART?teamID=BOS");
        DepthChartActivity activity = Robolectric.buildActivity(DepthChartActivity.class, intent).setup().get();
        ViewGroup players = (ViewGroup) activity.findViewById(R.id.depth_chart_activity_flinger);
        // Rows arrive after the feed loads, so wait before counting.
        await(() -> players.getChildCount() > 0);
        assertEquals(2, players.getChildCount());
        assertEquals("12  Quarterback", ((TextView) players.getChildAt(0).findViewById(R.id.roster_player_number)).getText().toString());
        assertEquals("300 YDS", ((TextView) players.getChildAt(0).findViewById(R.id.roster_player_stat1)).getText().toString());

        // The field is searched by icon id, so the test does not depend on the layout order.
        DepthChartIcon tackle = icon(activity.findViewById(R.id.depth_chart_activity_field), "LT");
        assertNotNull(tackle);
        tackle.getChildAt(0).performClick();
        // No wait here: the click replaces the rows at once.
        assertEquals(1, players.getChildCount());
        assertEquals("Tom Tall", ((TextView) players.getChildAt(0).findViewById(R.id.roster_player_name)).getText().toString());

        players.getChildAt(0).findViewById(R.id.roster_player_frame).performClick();
        // Robolectric records the intent rather than launching it.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabletPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("p5", player.getStringExtra(TabletPlayerActivity.EXTRA_ID));
    }
}
