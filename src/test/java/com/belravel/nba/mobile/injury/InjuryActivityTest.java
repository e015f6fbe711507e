package com.belravel.nba.mobile.injury;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.nba.mobile.statistics.StatsFeedsTestBase;
import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The injury report as INJ links open it, for a team and for one game, on feeds served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class InjuryActivityTest extends StatsFeedsTestBase {
    private static ListView open(String link) throws Exception {
        Intent intent = link(link);
        InjuryActivity activity = Robolectric.buildActivity(InjuryActivity.class, intent).setup().get();
        // Runs what the activity's start posted before waiting for the list's rows.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Lays out the list's rows so getChildAt returns them; without it the list has no
        // children.
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * A team's report: team header, its players, the updated line. A game's report (gameID) loads
     * the game's feed, where a team without injuries gets a no-players row.
     */
    @Test
    public void teamAndGameReports() throws Exception {
        ListView team = open("yc://feature/INJ?teamID=BOS&title=BOSTON%20INJURIES");
        // Row 0 is the team header and row 1 the first player.
        assertEquals(4, team.getAdapter().getCount());
        assertEquals("Boston", ((TextView) team.getChildAt(0).findViewById(R.id.injury_team)).getText().toString());
        assertEquals("Knee", ((TextView) team.getChildAt(1).findViewById(R.id.injury_player_injury)).getText().toString());

        // Loaded from the game's feed. Row 2 heads the second team, and the last row, index 4, is
        // the updated line.
        ListView game = open("yc://feature/INJ?gameID=G1");
        assertEquals(5, game.getAdapter().getCount());
        assertEquals("Denver", ((TextView) game.getChildAt(2).findViewById(R.id.injury_team)).getText().toString());
        assertEquals("Game day", ((TextView) game.getChildAt(4).findViewById(R.id.injury_activity_list_item_updated_updated)).getText().toString());
    }
}
