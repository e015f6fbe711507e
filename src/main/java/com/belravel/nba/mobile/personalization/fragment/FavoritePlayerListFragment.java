/*
 * Shows the user's current favorite players and removes a favorite when its row is tapped. The
 * host activity must implement PlayerListFragment.FavPlayerInterface. onAttach stores the host as
 * the listener and onCreate builds an empty list, the adapter and the inflater. updateFavorites
 * replaces the list with the listener's selected players and attaches the adapter the first time
 * it runs. A tap tells the listener to drop that player, removes it from the local list and
 * redraws the rows; onDetach clears the listener, so updateFavorites does nothing while detached.
 */
package com.belravel.nba.mobile.personalization.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.nba.mobile.personalization.data.FavoritePlayer;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class FavoritePlayerListFragment extends ListFragment {

    /**
     * One shared instance for all callers, created on the first getInstance call and returned
     * unchanged after that.
     */
    private static Fragment fragment = null;

    private PlayerListFragment.FavPlayerInterface listener;
    /**
     * After updateFavorites this refers to the list object returned by getSelectedPlayers, so
     * removals in onListItemClick act on that same object.
     */
    private ArrayList<FavoritePlayer> players;
    private FavoritePlayerAdapter adapter;
    private LayoutInflater inflater;
    private Context mContext;

    public static Fragment getInstance (){

        if (fragment == null){
            fragment = new FavoritePlayerListFragment();
        }

        return fragment;
    }

    public FavoritePlayerListFragment (){
        super();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //tweak divider/padding between items
        getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.team_primary)));
        // The divider is 3 pixels high, and rows get 50 pixels of padding on the left and right.
        getListView().setDividerHeight(3);
        getListView().setPadding(50, 0,50,0);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position maps straight into players because the adapter's getCount is
        // players.size().
        FavoritePlayer mFavoritePlayer = players.get(position);

        // The listener is updated first so its own favorites lose the player, then the local copy
        // is trimmed so the row disappears at once, before the next updateFavorites.
        listener.removeFavoritePlayer(mFavoritePlayer);
        players.remove(mFavoritePlayer);
        getListView().invalidateViews();
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The context must be kept here because onAttach runs before onCreate, which builds the
        // inflater from it.
        mContext = ctx;
        if (ctx instanceof PlayerListFragment.FavPlayerInterface){
            listener = (PlayerListFragment.FavPlayerInterface)ctx;
        } else {
            //this is a major error
            throw new ClassCastException("Parent must implement SelectPlayerInterface");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        players = new ArrayList<FavoritePlayer>();
        adapter = new FavoritePlayerAdapter();
        // getView depends on this inflater, so the adapter can only draw rows after onCreate has
        // run.
        inflater = LayoutInflater.from(mContext);
    }

    public void updateFavorites(){

        //grab all of the currently selected favorites
        if (listener != null) {

            players = listener.getSelectedPlayers();
            // The adapter is attached only on the first refresh, and later refreshes just redraw
            // the rows it already has.
            if (getListAdapter() == null){
                setListAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
                getListView().invalidateViews();
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        mContext = null;
        inflater = null;
    }

    private class FavoritePlayerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return players.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // Only a new row needs inflating; a recycled convertView already has the
            // player_list_item layout.
            if (v == null){
                v = inflater.inflate(R.layout.player_list_item, parent, false);
            }

            FavoritePlayer mFavoritePlayer = players.get(position);

            if (mFavoritePlayer != null){

                TextView playerName = (TextView)v.findViewById(R.id.player_name);
                playerName.setText(mFavoritePlayer.lastName + ", " + mFavoritePlayer.firstName);
                ImageView star = (ImageView)v.findViewById(R.id.player_list_star);
                // The star is always shown because every row in this list is a favorite.
                star.setVisibility(View.VISIBLE);
            }


            return v;

        }


    }
}
