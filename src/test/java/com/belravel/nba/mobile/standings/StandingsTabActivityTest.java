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

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.standings.fragment.StandingsTabFragment;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;
import com.facebook.internal.FacebookInitProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import de.codecrafters.tableview.TableView;

/** The standings as a STANDINGS link opens them, on the standings feed served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class StandingsTabActivityTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // before the Application starts, which reads the base-URL setting
        server = new ContentServer(new File(StandingsTabActivityTest.class.getResource("/stats/feeds").toURI()), 0);
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
    }

    @Before
    public void startFacebookSdk() {
        // Robolectric starts a declared content provider only when asked: the Facebook SDK's initialiser
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
    }

    @AfterClass
    public static void stopServer() {
        BaseConfig.OVERRIDE_BASE_URL = false;
        BaseConfig.setOverridenBaseUrl(null);
        server.stop();
    }

    /**
     * Only the categories the feed fills become tabs (empty leagues and playoffs make none); the
     * conference table lists its teams with the app's team in bold.
     */
    @Test
    public void tabsFollowTheFeedsCategories() throws Exception {
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/STANDINGS"), RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
        StandingsTabActivity activity = Robolectric.buildActivity(StandingsTabActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_segmented_pager);
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
