package com.belravel.nba.mobile.injury;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.integration.util.URLResolver;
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

/** The injury report as INJ links open it, for a team and for one game, on feeds served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class InjuryActivityTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // before the Application starts, which reads the base-URL setting
        server = new ContentServer(new File(InjuryActivityTest.class.getResource("/stats/feeds").toURI()), 0);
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

    private static ListView open(String link) throws Exception {
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl(link), RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
        InjuryActivity activity = Robolectric.buildActivity(InjuryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.list);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
        assertEquals(4, team.getAdapter().getCount());
        assertEquals("Boston", ((TextView) team.getChildAt(0).findViewById(R.id.injury_team)).getText().toString());
        assertEquals("Knee", ((TextView) team.getChildAt(1).findViewById(R.id.injury_player_injury)).getText().toString());

        ListView game = open("yc://feature/INJ?gameID=G1");
        assertEquals(5, game.getAdapter().getCount());
        assertEquals("Denver", ((TextView) game.getChildAt(2).findViewById(R.id.injury_team)).getText().toString());
        assertEquals("Game day", ((TextView) game.getChildAt(4).findViewById(R.id.injury_activity_list_item_updated_updated)).getText().toString());
    }
}
