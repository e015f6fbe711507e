/*
 * Shows the full player list, lets the user toggle favorites by tapping rows, and provides a
 * letter index for fast scrolling. The host activity implements FavPlayerInterface and owns the
 * favorites. Its containsFav drives each row's star, canAddMoreFav is checked before an addition,
 * and add/removeFavoritePlayer are called on taps. setPlayers installs the data, builds the
 * section tables that the SectionIndexer methods read, and attaches the adapter on its first call.
 * updateFavorites and onResume only redraw. Entries whose playerID is "-1" are drawn as large,
 * colored headers that can't be selected.
 */
package com.belravel.nba.mobile.personalization.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belravel.nba.mobile.personalization.data.FavoritePlayer;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerListFragment extends ListFragment {

    /**
     * One shared instance, created on the first getInstance call and then reused.
     */
    private static Fragment fragment = null;

    private FavPlayerInterface listener;
    ArrayList<FavoritePlayer> players;
    private PlayerListAdapter adapter;
    Context mContext;
    LayoutInflater inflater;
    /**
     * The default text colors of the name view, taken from the first normal row drawn. Recycled
     * views that were tinted as headers get these colors back.
     */
    ColorStateList oldColors;

    /**
     * Maps each upper-cased first letter of a last name to its section index, in order of first
     * appearance.
     */
    HashMap<String, Integer> sectionsMap = new HashMap<String,Integer>();
    /**
     * The section letters in index order, returned by getSections.
     */
    ArrayList<String> sectionsList = new ArrayList<String>();
    /**
     * One section index per list position.
     */
    ArrayList<Integer> sectionForPosition = new ArrayList<Integer>();
    /**
     * The first list position of each section.
     */
    ArrayList<Integer> positionForSection = new ArrayList<Integer>();

    public static Fragment getInstance (){
        if (fragment == null){fragment = new PlayerListFragment();}

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        //reset data
        if (adapter != null) {
            ListView displayList = getListView();
            displayList.invalidateViews();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //tweak divider/padding between items
        getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.team_primary)));
        getListView().setDividerHeight(3);
        getListView().setPadding(50, 0, 25, 0);
        // Fast scroll uses the adapter's SectionIndexer methods to label and jump between letter
        // sections.
        getListView().setFastScrollEnabled(true);
        getListView().setFastScrollAlwaysVisible(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof FavPlayerInterface){
            listener = (FavPlayerInterface)context;
        } else {
            //major error
            throw new ClassCircularityError(context.toString() + " must implement FavPlayerInterface");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This reads the context saved in onAttach, which runs before onCreate.
        inflater = LayoutInflater.from(mContext);

        //create the data structures
        players = new ArrayList<FavoritePlayer>();
        adapter = new PlayerListAdapter(mContext);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        listener = null;
        inflater = null;
        setListAdapter(null);
        adapter = null;
    }




    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        FavoritePlayer mFavoritePlayer = players.get(position);
        // The holder set in getView lets the tapped row's star change at once, without redrawing
        // the whole list.
        PlayerListAdapter.ViewHolder vh = (PlayerListAdapter.ViewHolder)v.getTag();

        //trap for unselectable entries
        if (mFavoritePlayer.playerID.equals("-1")) return;

        if (listener != null) {
            if (listener.containsFav(mFavoritePlayer.playerID)){
                //do removal
                listener.removeFavoritePlayer(mFavoritePlayer);
                // The star follows what the listener reports after the removal instead of being
                // hidden unconditionally.
                vh.star.setVisibility(listener.containsFav(mFavoritePlayer.playerID) ? View.VISIBLE : View.INVISIBLE);
            } else {
                // The limit is checked only for additions. At the limit the row is left unchanged
                // and a short snackbar warns the user.
                if (listener.canAddMoreFav()){
                    //do addition
                    if (!listener.containsFav(mFavoritePlayer.playerID)){
                        listener.addFavoritePlayer(mFavoritePlayer);

                        vh.star.setVisibility(listener.containsFav(mFavoritePlayer.playerID) ? View.VISIBLE : View.INVISIBLE);
                    }
                } else {

                    //show warning
                    Snackbar.make(getListView(), R.string.my_feed_max_player_warning, Snackbar.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    //replace the player listings and build the fast scroll section index
    public void setPlayers(ArrayList<FavoritePlayer> allPlayers){
        // The list is kept by reference, and the adapter reads it directly.
        this.players = allPlayers;

        // a) iterate through players and add the first letter of each last name as a section
        for (int i=0;i <players.size();i++){

            StringBuilder name = new StringBuilder(players.get(i).lastName);

            if (name.length() > 0){
                String firstLetter = name.substring(0,1).toUpperCase();
                if (!sectionsMap.containsKey(firstLetter)){
                    sectionsMap.put(firstLetter, sectionsMap.size());
                    sectionsList.add(firstLetter);
                }
            }
        }

        // b) map each position to its section
        for (int i=0;i<players.size();i++){
            StringBuilder name = new StringBuilder(players.get(i).lastName);
            if (name.length() > 0){
                String firstLetter = name.substring(0,1).toUpperCase();
                if (sectionsMap.containsKey(firstLetter)){
                    sectionForPosition.add(sectionsMap.get(firstLetter));
                } else {
                    sectionForPosition.add(0);
                }
            } else {
                sectionForPosition.add(0);
            }
        }

        //c) iterate through the sections and assign positionForSection values
        for (int sect = 0; sect < sectionsMap.size(); sect++){
            positionForSection.add(0);
        }

        // Each section takes the first row whose section matches. For Adams, Allen and Brown, A
        // maps to 0 and B to 2.
        for(int section = 0; section < sectionsMap.size(); section ++){
            for(int position = 0; position<players.size(); position++){
                if(sectionForPosition.get(position) == section){
                    positionForSection.set(section, position);
                    break;
                }
            }
        }

        if (getListAdapter() == null){
            setListAdapter(adapter);
        }

        // The views are redrawn after every call, even when the adapter was just attached.
        getListView().invalidateViews();
        adapter.notifyDataSetChanged();
    }

    //refresh the list to reflect the current favorites
    public void updateFavorites(){

        getListView().invalidateViews();
        adapter.notifyDataSetChanged();
    }

    /**
     * Must be implemented by the host activity, which owns the favorites that both list fragments
     * show.
     */
    public interface FavPlayerInterface {
        public void addFavoritePlayer(FavoritePlayer addition);
        public void removeFavoritePlayer(FavoritePlayer removal);
        public boolean containsFav(String playerId);
        public boolean canAddMoreFav();
        public ArrayList<FavoritePlayer>getSelectedPlayers();
    }

    public class PlayerListAdapter extends BaseAdapter implements SectionIndexer{

        LayoutInflater inflater;
        Context mContext;

        /**
         * Builds its own inflater from the given context, separate from the fragment's inflater.
         */
        public PlayerListAdapter(Context ctx){
            this.mContext = ctx;
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return players.size();
        }

        @Override
        public Object getItem(int position) {
            return players.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewHolder vh = null;

            // getItem returns the FavoritePlayer at that position, so header entries come through
            // here as well.
            FavoritePlayer mFavoritePlayer = (FavoritePlayer)getItem(position);

            if (v == null){

                v = inflater.inflate(R.layout.player_list_item, parent, false);

                //create view holder
                vh = new ViewHolder();
                vh.playerName = (TextView)v.findViewById(R.id.player_name);
                vh.star = (ImageView)v.findViewById(R.id.player_list_star);

                v.setTag(vh);

            } else {
                vh = (ViewHolder) v.getTag();
            }



            if (!mFavoritePlayer.playerID.equals("-1")){
                vh.playerName.setText(mFavoritePlayer.lastName + ", " + mFavoritePlayer.firstName);
                // The colors are captured once, before any setTextColor call on that view, so they
                // hold the layout's original colors.
                if (oldColors == null){oldColors = vh.playerName.getTextColors();}
                vh.playerName.setTextColor(oldColors);
                vh.playerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                // A header shows only its lastName text, in the team color at 24sp; normal rows
                // use 16sp.
                vh.playerName.setText(mFavoritePlayer.lastName);
                vh.playerName.setTextColor(getResources().getColor(R.color.team_primary));
                vh.playerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }

            // Set on every bind, so a recycled view never keeps the previous row's star.
            vh.star.setVisibility(listener.containsFav(mFavoritePlayer.playerID) ? View.VISIBLE : View.INVISIBLE);


            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Together with areAllItemsEnabled returning false, this makes the ListView treat
            // header rows as unclickable.
            return !((FavoritePlayer)(getItem(position))).playerID.equals("-1");
        }

        public class ViewHolder {
            public TextView playerName;
            public ImageView star;
        }

        @Override
        public Object[] getSections() {
            return sectionsList.toArray();
        }

        @Override
        public int getPositionForSection(int section) {
            // Both lookups read the tables that setPlayers fills, so the index reflects the latest
            // player list.
            return positionForSection.get(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            return sectionForPosition.get(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }
}
