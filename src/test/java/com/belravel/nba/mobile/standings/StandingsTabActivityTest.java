package com.belravel.nba.mobile.standings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.statistics.StatsFeedsTestBase;
import com.belravel.nba.mobileapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import de.codecrafters.tableview.TableView;

/** The standings as the launcher's home card with a STANDINGS link opens them, on the standings feed served on localhost. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandingsTabActivityTest extends StatsFeedsTestBase {
    private static final String STANDINGS = "yc://feature/STANDINGS";

    @BeforeClass
    public static void home() throws IOException {
        homeCards(STANDINGS);
    }

    /** Taps the STANDINGS card with the served feed's DefaultCategory set to category; the screen once its pages are laid out. */
    private static StandingsTabActivity open(String category) throws Exception {
        // Each call rewrites the shared served feed, so a later test reads the category written
        // last.
        Path feed = feeds.toPath().resolve("Standings");
        String xml = new String(Files.readAllBytes(feed), StandardCharsets.UTF_8);
        // The "." matches a single character, so only a one-letter category in the feed is
        // replaced; a longer one is left as it was.
        Files.write(feed, xml.replaceAll("<DefaultCategory>.</DefaultCategory>",
                "<DefaultCategory>" + category + "</DefaultCategory>").getBytes(StandardCharsets.UTF_8));
        StandingsTabActivity activity = Robolectric.buildActivity(StandingsTabActivity.class, HomeCards.tap(STANDINGS)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_segmented_pager);
        // The pages attach and lay out after the adapter is set; the second page's width tells
        // that both have been measured.
        await(() -> pager.getAdapter() != null && pager.getChildCount() == 2 && pager.getChildAt(1).getWidth() > 0);
        return activity;
    }

    /** The title of the one tab shown selected. */
    private static String selectedTab(StandingsTabActivity activity) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_segmented_tabs);
        // The TabLayout's first child is the strip of tab views, indexed like the tabs.
        View tab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(tabs.getSelectedTabPosition());
        assertTrue(tab.isSelected() && tab.isShown() && tab.getWidth() > 0 && tab.getHeight() > 0);
        return tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
    }

    /** The team table of the page that sits on screen, within the pager's bounds. */
    private static TableView<?> shownTable(StandingsTabActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_segmented_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A neighbouring page stays attached beside the shown one, so visibility alone cannot
            // pick it; the shown page's left edge equals the pager's scroll offset.
            if (page.getLeft() == pager.getScrollX() && page.isShown() && page.getWidth() > 0)
                return page.findViewById(R.id.primary_table);
        }
        throw new AssertionError("no page on screen");
    }

    /** The team cell of a table row, shown with a size. */
    private static TextView team(TableView<?> table, int row) {
        // Column 1 of a table row holds the team name.
        TextView team = (TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(1);
        assertTrue(team.isShown() && team.getWidth() > 0 && team.getHeight() > 0);
        return team;
    }

    /**
     * Only the categories the feed fills become tabs (empty leagues and playoffs make none); the feed's
     * DefaultCategory D opens on the division tab, C on the conference tab, whose table lists its teams with
     * the app's team in bold.
     */
    @Test
    public void tabsFollowTheFeedsCategories() throws Exception {
        StandingsTabActivity division = open("D");
        ViewPager pager = (ViewPager) division.findViewById(R.id.tab_segmented_pager);
        // The feed's leagues and playoffs are empty, leaving two tabs.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("DIVISION", pager.getAdapter().getPageTitle(0));
        assertEquals("CONFERENCE", pager.getAdapter().getPageTitle(1));
        assertEquals("DIVISION", selectedTab(division));
        TableView<?> table = shownTable(division);
        // a header row and the division's two teams
        assertEquals(3, table.getChildCount());
        assertEquals("Boston", team(table, 1).getText().toString());
        HomeCards.draw(division, "standings-division");

        StandingsTabActivity conference = open("C");
        assertEquals("CONFERENCE", selectedTab(conference));
        table = shownTable(conference);
        // a header row and three team rows
        assertEquals(4, table.getChildCount());
        TextView boston = team(table, 1);
        assertEquals("Boston", boston.getText().toString());
        // Test the bold bit, since the style may combine bold with italic.
        assertTrue((boston.getTypeface().getStyle() & Typeface.BOLD) != 0);
        assertEquals("Owlsburg", team(table, 3).getText().toString());
    }

    /** The last team of a table gets a row as tall as the others, so its two-line name shows whole. */
    @Test
    public void lastTeamOfATableShowsWhole() throws Exception {
        StandingsTabActivity division = open("D");
        TableView<?> teams = shownTable(division);
        // The records table is a sibling of the teams table under the same parent.
        TableView<?> records = ((View) teams.getParent()).findViewById(R.id.data_table);
        TextView last = team(teams, 2);
        assertEquals("Kestrel City", last.getText().toString());
        assertEquals(2, last.getLayout().getLineCount());
        // Text height plus padding must fit the view, or the name's second line is clipped.
        assertTrue(last.getLayout().getHeight() + last.getTotalPaddingTop() + last.getTotalPaddingBottom() <= last.getHeight());
        // Row 2 is the last team; row 1 gives the height the other rows have.
        assertEquals(teams.getChildAt(1).getHeight(), teams.getChildAt(2).getHeight());
        assertEquals(records.getChildAt(1).getHeight(), records.getChildAt(2).getHeight());
        HomeCards.draw(division, "standings-division-last");
    }

    /**
     * On the default phone screen each team's row and its record share top and height, names show whole
     * within two lines, and the record's headings show on a colour their white text reads against.
     */
    @Test
    public void recordsSitBesideTheirTeamsUnderReadableHeadings() throws Exception {
        StandingsTabActivity conference = open("C");
        TableView<?> teams = shownTable(conference);
        TableView<?> records = ((View) teams.getParent()).findViewById(R.id.data_table);
        assertEquals(4, records.getChildCount());
        for (int row = 0; row < 4; row++) {
            int[] teamAt = new int[2], recordAt = new int[2];
            teams.getChildAt(row).getLocationOnScreen(teamAt);
            records.getChildAt(row).getLocationOnScreen(recordAt);
            // Index 1 of the location is the y coordinate.
            assertEquals("row " + row, teamAt[1], recordAt[1]);
            assertEquals("row " + row, teams.getChildAt(row).getHeight(), records.getChildAt(row).getHeight());
            // Row 0 is the header and has no team cell.
            if (row == 0) continue;
            TextView team = team(teams, row);
            CharSequence name = team.getText();
            assertTrue(team.getLayout().getLineCount() <= 2);
            for (int line = 0; line < team.getLayout().getLineCount(); line++) {
                int end = team.getLayout().getLineEnd(line);
                // Each line must end at the text's end or just after a space. "Kestrel " then
                // "City" passes; "Kest" then "rel City" fails.
                assertTrue(name + " broken in a word", end == name.length() || name.charAt(end - 1) == ' ');
            }
        }
        View heading = ((ViewGroup) records.getChildAt(0)).getChildAt(0);
        assertEquals("W", ((TextView) heading).getText().toString());
        Bitmap bitmap = Bitmap.createBitmap(records.getWidth(), records.getHeight(), Bitmap.Config.ARGB_8888);
        records.draw(new Canvas(bitmap));
        // A pixel just inside the first heading cell, clear of its edge.
        int colour = bitmap.getPixel(1, 1);
        // the heading's background is opaque and dark enough for white text
        assertEquals(0xFF, Color.alpha(colour));
        // The hex colour in the message shows which colour failed.
        assertTrue(Integer.toHexString(colour), Color.luminance(colour) < 0.4f);
        HomeCards.draw(conference, "standings-conference");
    }
}
