package com.belravel.nba.mobile.personalization;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.personalization.data.FavoritePlayer;
import com.belravel.nba.mobile.statistics.player.TabletPlayerActivity;
import com.belravel.nba.mobile.util.urlresolver.resolvers.FavoritePlayerResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The FAVORITE_PLAYER link lists the league's players by last name; a tap stars a player and adds
 * them to the favourites kept for the player pages, a second tap takes them off.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritePlayersTest
{
    private ContentServer server;

    @Before
    public void setUp() throws Exception
    {
        server = MediaTestSupport.serveFeeds();
    }

    @After
    public void tearDown()
    {
        MediaTestSupport.stop(server);
    }

    @SuppressWarnings("unchecked")
    private static List<FavoritePlayer> saved() throws Exception
    {
        ObjectInputStream in = new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput(TabletPlayerActivity.FAV_PLAYER_FILE_NAME));
        try {
            return (List<FavoritePlayer>) in.readObject();
        } finally {
            in.close();
        }
    }

    @Test
    public void starAndUnstarAPlayer() throws Exception
    {
        FavoritePlayersActivity activity = Robolectric.buildActivity(FavoritePlayersActivity.class,
                new FavoritePlayerResolver().resolve(new YCUrl("yc://feature/FAVORITE_PLAYER"), RuntimeEnvironment.getApplication())).setup().get();
        final ListView players = (ListView) activity.findViewById(R.id.player_list_frame).findViewById(android.R.id.list);
        final ListView favorites = (ListView) activity.findViewById(R.id.favorite_list_frame).findViewById(android.R.id.list);
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return players.getAdapter() != null && players.getAdapter().getCount() == 2 && players.getChildCount() == 2; } });
        View young = players.getChildAt(1);
        MediaTestSupport.assertShown(players, "Adams, Al");
        MediaTestSupport.assertShown(young, "Young, Zed");

        players.performItemClick(young, 1, 1);
        MediaTestSupport.assertShown(young.findViewById(R.id.player_list_star));
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return favorites.getChildCount() == 1; } });
        MediaTestSupport.assertShown(favorites, "Young, Zed");
        assertEquals("p2", saved().get(0).playerID);

        players.performItemClick(young, 1, 1);
        assertEquals(View.INVISIBLE, young.findViewById(R.id.player_list_star).getVisibility());
        assertEquals(0, saved().size());
    }
}
