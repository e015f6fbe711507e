package com.belravel.nba.mobile.statistics.team;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.nba.mobile.statistics.StatsFeedsTestBase;
import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The team lists, from the team list feed and from the teams config the app downloads at start. */
@RunWith(RobolectricTestRunner.class)
public class TeamListTest extends StatsFeedsTestBase {
    /** Lists the teams by name; tapping the second opens its team screen. */
    private static void assertListOpensTeams(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The adapter is filled once the feed arrives.
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        // Without populateItems the list has no child views, and getChildAt(0) would be null.
        shadowOf(list).populateItems();
        assertEquals("Boston", ((TextView) list.getChildAt(0).findViewById(R.id.schedule_team_row_name)).getText().toString());
        // Position 1 is the second team in name order: Boston comes first, so this is MIA.
        shadowOf(list).performItemClick(1);
        Intent team = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("MIA", team.getStringExtra(TeamActivity.EXTRA_ID));
    }

    /**
     * A TEAM_LIST link lists the feed's teams; the local list reads the teams config (grouped by
     * division) once the app has downloaded it.
     */
    @Test
    public void listsOpenTheTappedTeam() throws Exception {
        Intent intent = link("yc://feature/TEAM_LIST");
        assertListOpensTeams(Robolectric.buildActivity(TeamListLoadingActivity.class, intent).setup().get());

        // The app downloads the teams config at start; the Division child marks it as loaded. The
        // loop polls for up to ten seconds without idling the looper and ends without failing.
        for (int i = 0; i < 200 && !ConfigLoader.retrieveConfig("teams").hasChildWithName("Division"); i++)
            Thread.sleep(50);
        // Started with no intent; this list reads the teams config.
        assertListOpensTeams(Robolectric.buildActivity(TeamListActivity.class).setup().get());
    }
}
