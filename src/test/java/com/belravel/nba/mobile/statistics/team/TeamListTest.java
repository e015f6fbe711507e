package com.belravel.nba.mobile.statistics.team;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;
import com.facebook.internal.FacebookInitProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The team lists, from the team list feed and from the teams config the app downloads at start. */
@RunWith(RobolectricTestRunner.class)
public class TeamListTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // before the Application starts, which reads the base-URL setting
        server = new ContentServer(new File(TeamListTest.class.getResource("/stats/feeds").toURI()), 0);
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

    /** Lists the teams by name; tapping the second opens its team screen. */
    private static void assertListOpensTeams(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.list);
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("Boston", ((TextView) list.getChildAt(0).findViewById(R.id.schedule_team_row_name)).getText().toString());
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
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/TEAM_LIST"), RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertListOpensTeams(Robolectric.buildActivity(TeamListLoadingActivity.class, intent).setup().get());

        for (int i = 0; i < 200 && !ConfigLoader.retrieveConfig("teams").hasChildWithName("Division"); i++)
            Thread.sleep(50);
        assertListOpensTeams(Robolectric.buildActivity(TeamListActivity.class).setup().get());
    }
}
