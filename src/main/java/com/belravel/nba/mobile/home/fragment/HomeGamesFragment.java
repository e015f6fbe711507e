/*
 * A list tab of games that loads its feed path through RxLoadingFragment. Games walks the whole
 * XML tree and gathers each Game's id and title into two lists kept in the same order.
 * onDataAvailable puts the titles into a plain ArrayAdapter. A click uses the row's position to
 * pick the id from those lists and opens the game's stats.
 */
package com.belravel.nba.mobile.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * A home tab listing the games of the home game list, one row each ("Title" of each Game); a row
 * opens the game's stats.
 */
public class HomeGamesFragment extends RxLoadingFragment<HomeGamesFragment.Games> {

    /**
     * Keys under which withArguments stores the resource major and the inline-ads flag in the
     * fragment's arguments.
     */
    private static final String ARG_MAJOR = "home games fragment resource major";
    private static final String ARG_ADS_DISABLED = "home games fragment inline ads disabled";

    /** The games of a game list feed, in feed order. */
    public static class Games {
        /**
         * Parallel lists: entry i of ids belongs to entry i of titles, and to adapter position i.
         */
        public final ArrayList<String> ids = new ArrayList<>();
        public final ArrayList<String> titles = new ArrayList<>();

        public Games(Node root) {
            collect(root);
        }

        /**
         * Depth-first walk: a Game node is recorded and not searched further, any other node is
         * searched, so Games at any depth are kept in document order.
         */
        private void collect(Node node) {
            for (Node child : node.getAllChildren()) {
                if ("Game".equals(child.name)) {
                    ids.add(child.getAttributeWithName("Id"));
                    titles.add(child.getAttributeWithName("Title"));
                } else {
                    collect(child);
                }
            }
        }
    }

    private ArrayAdapter<String> mAdapter;
    private Games mGames;

    public static HomeGamesFragment newInstance(String resourceMajor, boolean inlineAdsDisabled) {
        return withArguments(new HomeGamesFragment(), resourceMajor, inlineAdsDisabled);
    }

    /**
     * Generic, so a subclass can set the same arguments on its own instance and get its own type
     * back.
     */
    static <F extends HomeGamesFragment> F withArguments(F fragment, String resourceMajor, boolean inlineAdsDisabled) {
        Bundle args = new Bundle();
        args.putString(ARG_MAJOR, resourceMajor);
        args.putBoolean(ARG_ADS_DISABLED, inlineAdsDisabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The loading path resource; a subclass can override it to list another feed's games.
     */
    protected int getGamesPath() {
        return R.string.LOADING_PATH_GAME_HOME_LIST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        // Starts empty; the rows arrive in onDataAvailable.
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), GameStatsTabActivity.class);
                // The position indexes ids because the adapter was filled from titles in the same
                // order.
                intent.putExtra("Game stats tab activity extra game id", mGames.ids.get(position));
                startActivity(intent);
            }
        });
        return list;
    }

    @Override
    protected Class<Games> getClazz() {
        return Games.class;
    }

    @Override
    protected void onDataAvailable(Games data) {
        mGames = data;
        // Cleared first, so a reload replaces the rows instead of appending to them.
        mAdapter.clear();
        mAdapter.addAll(data.titles);
    }

    @Override
    protected Observable<String> getLoadingPathObservable() {
        // fromCallable defers getString until subscription, when the path is actually needed.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getString(getGamesPath());
            }
        });
    }
}
