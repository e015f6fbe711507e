package com.belravel.nba.mobile.playoffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belravel.nba.mobile.statistics.team.data.TeamData;
import com.belravel.nba.mobile.statistics.team.data.TeamDataCache;
import com.belravel.nba.mobile.statistics.StatsFeedsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The caches that feed the home cards, loading the playoffs and team feeds served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardCachesTest extends StatsFeedsTestBase {
    /** The playoff series loads once; a game without a winner has no winner tricode, and a later listener gets the cached data at once. */
    @Test
    public void playoffsSeriesIsLoadedOnceAndShared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayoffsDataCache cache = new PlayoffsDataCache(app);
        final List<PlayoffsData> received = new ArrayList<>();
        PlayoffsDataCache.PlayoffsDataListener listener = new PlayoffsDataCache.PlayoffsDataListener() {
            @Override
            public void onPlayoffsDataReceived(PlayoffsData data) {
                received.add(data);
            }
        };
        // The first registration starts the load; the result arrives later, hence the await.
        cache.registerForPlayoffsDataCallback(listener);
        await(() -> !received.isEmpty());
        PlayoffsData data = received.get(0);
        assertEquals("MIA", data.opponentTriCode);
        assertEquals(2, data.series.size());
        assertEquals("BOS", data.series.get(0).winnerTriCode);
        // A game without a winner has a null tricode and an empty home score.
        assertNull(data.series.get(1).winnerTriCode);
        assertEquals("", data.series.get(1).homeScore);

        cache.registerForPlayoffsDataCallback(listener);
        // Checked with no await, so a late listener is called inside
        // registerForPlayoffsDataCallback.
        assertEquals(2, received.size());
        // The same object, not a reloaded copy.
        assertTrue(received.get(1) == data);
    }

    /** Team sections keep feed order (an empty one stays, empty); leader categories stop at the first gap. */
    @Test
    public void teamDataSectionsGamesAndLeaders() throws Exception {
        TeamDataCache cache = new TeamDataCache(RuntimeEnvironment.getApplication());
        final List<TeamData> received = new ArrayList<>();
        cache.registerForTeamDataCallback(new TeamDataCache.TeamDataListener() {
            @Override
            public void onTeamDataReceived(TeamData teamData) {
                received.add(teamData);
            }
        });
        await(() -> !received.isEmpty());
        TeamData team = received.get(0);
        assertEquals("Boston", team.name);
        assertEquals(2, team.stats.size());
        assertEquals("PPG", team.stats.get(0).get(0).shortName);
        // The second section comes from the feed empty and is kept, in feed order.
        assertEquals(0, team.stats.get(1).size());
        // Only one leader category survives, because reading stops at the first gap.
        assertEquals(1, team.leaders.size());
        assertEquals(1, team.teamLeaders.size());
        // a game timestamp that does not parse shows the feed's raw date instead
        assertEquals(1, team.lastGames.size());
        assertEquals("", team.lastGames.get(0).date_formatted);
        assertEquals("ATLANTIC", team.division.heading);
    }
}
