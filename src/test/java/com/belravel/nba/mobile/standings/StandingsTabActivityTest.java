package com.belravel.nba.mobile.standings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.nba.mobile.standings.fragment.StandingsTabFragment;
import com.belravel.nba.mobile.statistics.StatsFeedsTestBase;
import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.codecrafters.tableview.TableView;

/** The standings as a STANDINGS link opens them, on the standings feed served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class StandingsTabActivityTest extends StatsFeedsTestBase {
    /**
     * Only the categories the feed fills become tabs (empty leagues and playoffs make none); the
     * conference table lists its teams with the app's team in bold.
     */
    @Test
    public void tabsFollowTheFeedsCategories() throws Exception {
        Intent intent = link("yc://feature/STANDINGS");
        StandingsTabActivity activity = Robolectric.buildActivity(StandingsTabActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_segmented_pager);
        await(() -> pager.getAdapter() != null);
        assertNotNull(pager.getAdapter());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("DIVISION", pager.getAdapter().getPageTitle(0));
        assertEquals("CONFERENCE", pager.getAdapter().getPageTitle(1));
        // DefaultCategory C opens the conference tab
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup conference = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof StandingsTabFragment && ((StandingsTabFragment) f).getType() == StandingsTabFragment.Type.CONFERENCE)
                conference = f.getView().findViewById(R.id.standings_tab_fragment_container);
        TableView<?> primary = conference.getChildAt(0).findViewById(R.id.primary_table);
        // a header row and three team rows
        assertEquals(4, primary.getChildCount());
        TextView boston = (TextView) ((ViewGroup) primary.getChildAt(1)).getChildAt(1);
        assertEquals("Boston", boston.getText().toString());
        assertTrue((boston.getTypeface().getStyle() & Typeface.BOLD) != 0);
    }
}
