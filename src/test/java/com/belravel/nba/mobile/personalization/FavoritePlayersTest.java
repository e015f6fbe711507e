/*
 * Drives the favourite players screen from the launcher's FAVORITE_PLAYER link, against feeds
 * served by a local ContentServer that is set up once per class. The test waits for the two-player
 * list, taps the second row, and checks three things: the star shows, the favourites list gains
 * the player, and the list serialized to the app's private file holds that player's id. A second
 * tap on the same row hides the star and leaves the saved list empty. saved() reads the file
 * directly, so it can only be called after a tap has written it.
 */
package com.belravel.nba.mobile.personalization;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.personalization.data.FavoritePlayer;
import com.belravel.nba.mobile.statistics.player.TabletPlayerActivity;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The launcher's FAVORITE_PLAYER card lists the league's players by last name; a tap stars a player and adds
 * them to the favourites kept for the player pages, a second tap takes them off.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FavoritePlayersTest
{
    /**
     * Static because the class-level setup creates it and the class-level teardown stops it.
     */
    private static ContentServer server;

    @BeforeClass
    public static void serve() throws Exception
    {
        File dir = HomeCards.copyOf("/media/feeds");
        server = new ContentServer(dir, 0);
        HomeCards.serve(dir, server.baseUrl(), "yc://feature/FAVORITE_PLAYER");
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
        HomeCards.restore();
    }

    /**
     * readObject returns Object, so the cast to List<FavoritePlayer> is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static List<FavoritePlayer> saved() throws Exception
    {
        // Reads the file named by TabletPlayerActivity.FAV_PLAYER_FILE_NAME, the same store the
        // player pages use. openFileInput throws FileNotFoundException if nothing has been saved
        // yet.
        ObjectInputStream in = new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput(TabletPlayerActivity.FAV_PLAYER_FILE_NAME));
        try {
            return (List<FavoritePlayer>) in.readObject();
        } finally {
            // Closing in finally releases the stream even when readObject throws.
            in.close();
        }
    }

    @Test
    public void starAndUnstarAPlayer() throws Exception
    {
        MediaTestSupport.startFacebookProvider();
        FavoritePlayersActivity activity = MediaTestSupport.openFromLauncher(FavoritePlayersActivity.class, "yc://feature/FAVORITE_PLAYER");
        final ListView players = (ListView) activity.findViewById(R.id.player_list_frame).findViewById(android.R.id.list);
        final ListView favorites = (ListView) activity.findViewById(R.id.favorite_list_frame).findViewById(android.R.id.list);
        // The adapter count can reach 2 before the rows are laid out, so the wait also needs two
        // child views before getChildAt is used.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return players.getAdapter() != null && players.getAdapter().getCount() == 2 && players.getChildCount() == 2; } });
        // Rows are sorted by last name, so "Adams, Al" is at index 0 and "Young, Zed" at index 1.
        View young = players.getChildAt(1);
        MediaTestSupport.assertShown(players, "Adams, Al");
        MediaTestSupport.assertShown(young, "Young, Zed");

        // Passes position 1 and id 1 for the Young row. The same call is repeated later to undo
        // the star.
        players.performItemClick(young, 1, 1);
        MediaTestSupport.assertShown(young.findViewById(R.id.player_list_star));
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return favorites.getChildCount() == 1; } });
        MediaTestSupport.assertShown(favorites, "Young, Zed");
        // The saved list holds only Young, whose feed id is p2.
        assertEquals("p2", saved().get(0).playerID);
        HomeCards.draw(activity, "favorite-players");

        players.performItemClick(young, 1, 1);
        // The star goes INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, young.findViewById(R.id.player_list_star).getVisibility());
        // After unstarring, the file still exists and holds an empty list.
        assertEquals(0, saved().size());
    }
}
