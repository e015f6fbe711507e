/*
 * Shows a game's drives inside a fragment. newInstance stores the game id in the arguments, the
 * constructor hands loader type 7 to GameLoadingFragment, onCreateView finds the list,
 * loadWithNode stores a DriveStatsData through setData, and populate builds one text row per
 * drive. populate returns early until both the list and the data exist, so it does nothing when
 * called before either one.
 */
package com.belravel.nba.mobile.gamestats.drive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.drive.data.Drive;
import com.belravel.nba.mobile.gamestats.drive.data.DriveStatsData;
import com.belravel.nba.mobile.gamestats.fragment.GameLoadingFragment;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * The drives tab of a football game: its drives (team, start to end, how it ended), as on
 * DriveActivity.
 */
public class DriveFragment extends GameLoadingFragment<DriveStatsData> {

    public static final String TAG = "DriveFragment";
    /**
     * Handed to the superclass and passed back as the type in loadWithNode and populate; this
     * class does not read it there.
     */
    private static final int LOADER_TYPE_DRIVES = 7;

    private ListView list;

    public static Fragment newInstance(String gameId) {
        Bundle bundle = new Bundle();
        // Stored under the superclass's ARG_GAME_ID key.
        bundle.putSerializable(ARG_GAME_ID, gameId);
        Fragment fragment = new DriveFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public DriveFragment() {
        super(LOADER_TYPE_DRIVES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.list_loading_activity, container, false);
        list = (ListView) view.findViewById(R.id.list);
        return view;
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_GAMESTATS_DRIVE_INFO;
    }

    @Override
    protected void loadWithNode(int type, Node node) {
        setData(new DriveStatsData(node));
    }

    @Override
    protected void populate(int type) {
        // The superclass's populate runs first, even when this class has nothing to show yet.
        super.populate(type);
        if (list == null || getData() == null)
            return;
        ArrayList<String> rows = new ArrayList<>();
        for (Drive d : getData().drives)
            rows.add(d.team + "  " + d.from + " - " + d.to + "  " + d.final_play);
        // Rows use the same format as DriveActivity, and each populate replaces the list's adapter
        // with a new one built from getContext.
        list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.settings_spinner_item, rows));
    }
}
