/*
 * Keeps two lists: every player from the loaded feed, sorted by last name, and the user's
 * favourites, read from a private file when the views are built. The loading base class calls
 * loadWithNode with the parsed feed and then populate, which hands the players to the player list
 * fragment and refreshes the favourites fragment. The fragments change favourites through the
 * FavPlayerInterface methods, and add and remove write the whole list back to the file.
 */
package com.belravel.nba.mobile.personalization;

import android.content.Context;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.personalization.data.FavoritePlayer;
import com.belravel.nba.mobile.personalization.fragment.FavoritePlayerListFragment;
import com.belravel.nba.mobile.personalization.fragment.PlayerListFragment;
import com.belravel.nba.mobile.statistics.player.TabletPlayerActivity;
import com.belravel.nba.mobileapp.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Picks the players the user follows: the league's players (feed LOADING_PATH_PLAYER_LIST, Player
 * nodes) with a star on each favourite, and the favourites themselves. The favourites are kept in
 * the same file as the player screen's, at most MAX_FAVORITES of them.
 */
public class FavoritePlayersActivity extends LoadingActivity implements PlayerListFragment.FavPlayerInterface
{
    public static final int MAX_FAVORITES = 5;

    private ArrayList<FavoritePlayer> players = new ArrayList<FavoritePlayer>();
    private ArrayList<FavoritePlayer> favorites;

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.favorite_players_activity);
        // Read before the fragments are attached so their callbacks find a non-null list;
        // commitNow attaches them before populateViews returns.
        favorites = readFavorites();
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.favorite_list_frame, FavoritePlayerListFragment.getInstance())
            .replace(R.id.player_list_frame, PlayerListFragment.getInstance())
            .commitNow();
    }

    @Override
    protected void loadWithNode(Node node)
    {
        ArrayList<FavoritePlayer> list = new ArrayList<FavoritePlayer>();
        for (Node n : node.getChildrenWithName("Player"))
            list.add(new FavoritePlayer(n));
        Collections.sort(list, new Comparator<FavoritePlayer>() {
            @Override
            public int compare(FavoritePlayer a, FavoritePlayer b) {
                // Case-insensitive by last name; String.valueOf turns a null name into "null", so
                // "smith", null and "Adams" sort as Adams, null, smith without throwing.
                return String.valueOf(a.lastName).compareToIgnoreCase(String.valueOf(b.lastName));
            }
        });
        // Replaces the whole list, so a reload drops players that are no longer in the feed.
        players = list;
    }

    @Override
    protected void populate()
    {
        ((PlayerListFragment) PlayerListFragment.getInstance()).setPlayers(players);
        ((FavoritePlayerListFragment) FavoritePlayerListFragment.getInstance()).updateFavorites();
    }

    @Override
    protected int getLoadingPath()
    {
        return R.string.LOADING_PATH_PLAYER_LIST;
    }

    @Override
    public void addFavoritePlayer(FavoritePlayer addition)
    {
        // A duplicate id or a full list (5 already) is ignored and nothing is saved, but the
        // favourites view is refreshed either way.
        if (!containsFav(addition.playerID) && canAddMoreFav()) {
            favorites.add(addition);
            saveFavorites();
        }
        ((FavoritePlayerListFragment) FavoritePlayerListFragment.getInstance()).updateFavorites();
    }

    @Override
    public void removeFavoritePlayer(FavoritePlayer removal)
    {
        // Walks backwards so removing an index does not skip the next entry; every entry with the
        // id goes, and the file is rewritten even if none matched.
        for (int i = favorites.size() - 1; i >= 0; i--)
            if (favorites.get(i).playerID.equals(removal.playerID))
                favorites.remove(i);
        saveFavorites();
    }

    @Override
    public boolean containsFav(String playerId)
    {
        for (FavoritePlayer p : favorites)
            if (p.playerID.equals(playerId))
                return true;
        return false;
    }

    @Override
    public boolean canAddMoreFav()
    {
        return favorites.size() < MAX_FAVORITES;
    }

    @Override
    public ArrayList<FavoritePlayer> getSelectedPlayers()
    {
        return favorites;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<FavoritePlayer> readFavorites()
    {
        try {
            // Same file as the player screen's favourites, so both screens read and write one
            // list.
            ObjectInputStream in = new ObjectInputStream(openFileInput(TabletPlayerActivity.FAV_PLAYER_FILE_NAME));
            try {
                return (ArrayList<FavoritePlayer>) in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            // A missing or unreadable file starts an empty list.
            return new ArrayList<FavoritePlayer>();
        }
    }

    private void saveFavorites()
    {
        try {
            // Overwrites the file with the current list; if writing fails, the change lives only
            // in memory until the next successful save.
            ObjectOutputStream out = new ObjectOutputStream(openFileOutput(TabletPlayerActivity.FAV_PLAYER_FILE_NAME, Context.MODE_PRIVATE));
            try {
                out.writeObject(favorites);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
