/*
 * Parses the bundled stats feeds under /stats/ on the classpath into the app's data models and
 * checks the values the stats screens depend on. Each test reads one feed through feed or
 * readFeed, builds a model such as ScheduleData, StandingsData or BoxScoreData from the resulting
 * Node, and asserts on its fields. The tests share no state, and each builds its own models, so
 * they can run in any order. A few tests build Nodes by hand or from inline XML to check what
 * happens when parts are missing.
 */
package com.belravel.nba.mobile.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.depth.data.DepthChartData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreBoxPeriod;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerShot;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerTeam;
import com.belravel.nba.mobile.injury.InjuryData;
import com.belravel.nba.mobile.injury.InjuryPlayer;
import com.belravel.nba.mobile.schedule.data.ScheduleData;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.schedule.list.ScheduleRow;
import com.belravel.nba.mobile.standings.data.Standing;
import com.belravel.nba.mobile.standings.data.StandingsData;
import com.belravel.nba.mobile.gamestats.plays.data.PlaysData;
import com.belravel.nba.mobile.statistics.data.StatisticsData;
import com.belravel.nba.mobile.statistics.player.data.PlayerData;
import com.belravel.nba.mobile.statistics.team.data.TeamListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

/** The parsing rules the stats screens rest on, on the feeds as the app reads them with Node. */
@RunWith(RobolectricTestRunner.class)
public class StatsFeedParsingTest {

    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole resource
     * as one string. An empty resource makes next() throw NoSuchElementException.
     */
    private Node feed(String path) {
        InputStream in = getClass().getResourceAsStream("/stats/" + path);
        return NodeFactory.nodeFromString(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /** Game types, the unparsed-timestamp fallback, the default ticket label, bye rows and lookups by id. */
    @Test
    public void scheduleGamesAndSections() {
        // The schedule has two sections, and the second one has no games.
        ScheduleData schedule = new ScheduleData(feed("parse/schedule.xml"));
        assertEquals("BOS", schedule.team.tricode);
        assertEquals(2, schedule.size());
        assertEquals(0, schedule.get(1).size());
        ScheduleGame scheduled = schedule.get(0).get(0);
        assertEquals(ScheduleGame.Type.SCHEDULED, scheduled.type);
        assertEquals("Sun, Dec 20", scheduled.date_formatted);
        assertEquals("BUY TICKETS", scheduled.tickets_label);
        assertTrue(scheduled.has_tickets_link);
        ScheduleGame bye = schedule.get(0).get(1);
        assertEquals(ScheduleGame.Type.BYE, bye.type);
        // Wrapping the bye game in a ScheduleRow keeps its BYE type, which is what the schedule
        // list renders from.
        assertEquals(ScheduleRow.Type.BYE, new ScheduleRow(bye).type);
        // gameForId finds games by id. An id the feed lacks, such as G404, returns null rather
        // than throwing.
        ScheduleGame fin = schedule.gameForId("G3");
        assertEquals(ScheduleGame.Type.FINAL, fin.type);
        assertEquals("Dec 1", fin.date_formatted);
        assertEquals("8:00 PM", fin.time_formatted);
        assertEquals("SOLD OUT", fin.tickets_label);
        assertNull(schedule.gameForId("G404"));
    }

    /** Team rows read ranks leniently for the division and strictly for the conference; headers carry the primary column and descriptions. */
    @Test
    public void standingsRanksAndHeaders() throws Exception {
        // This is the same Standings feed the standings screen test serves. Its DefaultCategory
        // here is C.
        Node root = NodeFactory.nodeFromBytes(readFeed("feeds/Standings"));
        StandingsData data = new StandingsData(root);
        assertEquals("C", data.defaultCategory);
        assertTrue(data.leagues.isEmpty());
        assertTrue(data.playoffs.isEmpty());
        assertEquals(1, data.conferences.size());
        // The conference table's divider sits at index 2, and the division table reports -1.
        assertEquals(2, data.conferences.get(0).dividerIndex);
        assertEquals(-1, data.divisions.get(0).dividerIndex);
        // In the first header group of the conference, column 1 is the primary column, there are 4
        // columns, and column 2's plural description is Wins.
        assertEquals(1, data.conferences.get(0).get(0).primary);
        assertEquals(4, data.conferences.get(0).get(0).count);
        assertEquals("Wins", data.conferences.get(0).get(0).get(2).pluralDesc);
        Standing miami = data.conferences.get(0).conf_teams.get(2);
        // Under the lenient division parse, Miami's division rank reads as 0, while its conference
        // rank of 3 is parsed strictly.
        assertEquals(0, miami.div_rank);
        assertEquals(3, miami.conf_rank);
        assertTrue(data.conferences.get(0).conf_teams.get(0).is_client_team);
        assertFalse(miami.is_client_team);

        // The hand-built row has a Team attribute but no ConfRank. The Standing constructor must
        // throw NumberFormatException, and the empty catch is the passing path.
        Node noRank = new Node("Standing");
        noRank.setAttribute("Team", "Nowhere");
        try {
            new Standing(noRank);
            fail("a team row without ConfRank is rejected");
        } catch (NumberFormatException expected) {
        }
    }

    /** Before tip-off the tracker is unavailable with its text; later, breakdowns sum only what the feed has and shots keep their team. */
    @Test
    public void shotTrackerBeforeAndDuringTheGame() {
        // The pregame feed G9 is marked unavailable but still names the client team. Its home team
        // is empty and has no shots.
        ShotTrackerData pregame = new ShotTrackerData(feed("feeds/Game/ShotTracker/G9"), "G1");
        assertFalse(pregame.isAvailable());
        assertEquals("Shot tracker starts at tip-off", pregame.unavailable);
        assertEquals(ShotTrackerTeam.Team.AWAY, pregame.clientTeam);
        assertTrue(pregame.homeTeam.isEmpty());
        assertTrue(pregame.homeTeam.shots.isEmpty());

        ShotTrackerData live = new ShotTrackerData(feed("feeds/Game/ShotTracker/G1"), "G1");
        assertTrue(live.isAvailable());
        assertTrue(live.hasOT);
        assertEquals(ShotTrackerTeam.Team.HOME, live.clientTeam);
        // Each breakdown returns a two-int array per quarter. For the home team, Q1 threes read
        // {2, 5} and OT threes {1, 1}. Free throws in Q1 read {0, 0}, not null.
        assertArrayEquals(new int[]{2, 5}, live.homeTeam.threeBreakdown.getQuarter(ShotTrackerShot.Quarter.Q1));
        assertArrayEquals(new int[]{1, 1}, live.homeTeam.threeBreakdown.getQuarter(ShotTrackerShot.Quarter.OT));
        assertArrayEquals(new int[]{0, 0}, live.homeTeam.freeThrowBreakdown.getQuarter(ShotTrackerShot.Quarter.Q1));
        // Player-level breakdowns are reached through the team's map keyed by player id.
        assertArrayEquals(new int[]{1, 2}, live.homeTeam.get("p1").threeBreakdown.getQuarter(ShotTrackerShot.Quarter.Q2));
        // This check depends on the order in which the map iterates its player ids.
        assertEquals("[p1, p2]", live.homeTeam.keySet().toString());
        ShotTrackerShot miss = live.homeTeam.shots.get(1);
        assertEquals(ShotTrackerShot.Type.MISS, miss.type);
        assertEquals(ShotTrackerShot.Quarter.OT, miss.quarter);
        assertEquals(ShotTrackerTeam.Team.HOME, miss.team);
        // The zero delta requires an exact float match for the shot's x position.
        assertEquals(0.75f, miss.x, 0f);
    }

    /** A game not started: preview state, TBA time when the timestamp is unknown, grid columns and stats as the feed gives them. */
    @Test
    public void boxScoreOfAGameNotStarted() {
        // The box score for a game that has not started parses into the PREVIEW state.
        BoxScoreData box = new BoxScoreData(feed("feeds/Game/BoxScore/G9"));
        assertEquals("G9", box.gameId);
        assertEquals(BoxScoreData.BoxState.PREVIEW, box.box_state);
        assertEquals("TBA", box.time_formatted);
        assertEquals("", box.date_formatted);
        assertEquals("[W, L]", box.homeTeam.lastResults.toString());
        assertTrue(box.awayTeam.lastResults.isEmpty());
        assertEquals(2, box.boxData.periods.size());
        // Scores are returned as strings, so the away total before tip-off is the text "0".
        assertEquals("0", box.boxData.getScore(BoxScoreBoxPeriod.Column.TOTAL, com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreBoxData.Team.AWAY));
        // No OT column is created when the feed has no overtime period.
        assertFalse(box.boxData.periods.containsKey(BoxScoreBoxPeriod.Column.OT));
        assertEquals(1, box.statsSections.size());
        // Stat values are parsed to float: the home value is 45.1 within a tolerance of 0.001, and
        // the away value is exactly 0.
        assertEquals(45.1f, box.statsSections.get(0).stats.get(0).getHomeValueAsFloat(), 0.001f);
        assertEquals(0f, box.statsSections.get(0).stats.get(0).getAwayValueAsFloat(), 0f);
        assertTrue(box.scoringPeriods.isEmpty());
        // Here events is null, unlike scoringPeriods, which is empty, so callers must check events
        // for null.
        assertNull(box.events);
        assertEquals(2, box.resources.get("GT_BOX").buttons.size());
    }

    /** Field rows keep gaps as null ids; positions are found by id, and a unit without rows is empty. */
    @Test
    public void depthChartRowsAndPositions() {
        DepthChartData depth = new DepthChartData(feed("feeds/DepthChart/BOS"));
        assertFalse(depth.unavailable);
        String[][] ids = depth.offense.getIds();
        assertEquals(1, ids.length);
        // A gap in a field row stays as a null entry between ids, so the row keeps its three
        // slots.
        assertArrayEquals(new String[]{"LT", null, "QB"}, ids[0]);
        assertEquals("QB", depth.offense.getPositionLabel("QB"));
        // A position id the chart does not contain, such as KR, gives a null label.
        assertNull(depth.offense.getPositionLabel("KR"));
        assertEquals(2, depth.offense.positions.get("QB").players.size());
        assertEquals("300 YDS", depth.offense.positions.get("QB").players.get(0).stat1);
        // A unit with no rows gives a zero-length array, not null.
        assertEquals(0, depth.defense.getIds().length);
    }

    /** Injury reports: a team without players stays, empty; practice codes and status abbreviations. */
    @Test
    public void injuryTeamsPlayersAndStatuses() throws Exception {
        InjuryData game = new InjuryData(NodeFactory.nodeFromBytes(readFeed("feeds/Injury/Game/G1")));
        // The second team in the game report has no players but is still listed.
        assertEquals(2, game.size());
        assertTrue(game.get(1).isEmpty());
        assertEquals("Game day", game.updated);
        InjuryData team = new InjuryData(NodeFactory.nodeFromBytes(readFeed("feeds/Injury/Team/BOS")));
        InjuryPlayer able = team.get(0).get(0);
        // Each practice day maps to its own PracticeStatus, and a code the parser does not know
        // becomes UNKNOWN.
        assertEquals("QUEST", able.week_status);
        assertEquals(InjuryPlayer.PracticeStatus.NONE, able.wed);
        assertEquals(InjuryPlayer.PracticeStatus.LIMITED, able.thu);
        assertEquals(InjuryPlayer.PracticeStatus.FULL, able.fri);
        assertEquals("OUT", team.get(0).get(1).week_status);
        assertEquals(InjuryPlayer.PracticeStatus.UNKNOWN, team.get(0).get(1).wed);
    }

    /** Missing parts read as empty: a player without card, graphs, stats or news; plays of a game not started; empty lists. */
    @Test
    public void missingPartsAndEmptyLists() {
        // A player built from only an Id element gets empty collections and no graphs instead of
        // failing.
        PlayerData player = new PlayerData(NodeFactory.nodeFromString("<Player><Id>p9</Id></Player>"));
        assertEquals("p9", player.id);
        assertFalse(player.hasGraphs);
        assertTrue(player.mediaItems.isEmpty());
        assertTrue(player.leaderStats.isEmpty());
        assertTrue(player.recent_game_stats.isEmpty());
        assertTrue(player.stat_sections.isEmpty());

        // When a plays feed has only an Unavailable element, the list is empty and the message is
        // kept.
        PlaysData plays = new PlaysData(NodeFactory.nodeFromString("<PlayByPlay><Unavailable>Plays start at tip-off</Unavailable></PlayByPlay>"));
        assertTrue(plays.isEmpty());
        assertEquals("Plays start at tip-off", plays.unavailable);

        // Empty root elements give empty statistics sections and an empty team list.
        assertTrue(new StatisticsData(NodeFactory.nodeFromString("<TeamStatistics />")).sections.isEmpty());
        assertTrue(new TeamListData(NodeFactory.nodeFromString("<Teams />")).isEmpty());
    }

    /**
     * This reads the resource the same way as feed, then re-encodes it as UTF-8 bytes for
     * NodeFactory.nodeFromBytes.
     */
    private byte[] readFeed(String path) throws Exception {
        InputStream in = getClass().getResourceAsStream("/stats/" + path);
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next().getBytes("UTF-8");
    }
}
