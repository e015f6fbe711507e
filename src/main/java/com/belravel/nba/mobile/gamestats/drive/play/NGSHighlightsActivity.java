/*
 * Shows plays fetched from the URL in the ngs_highlights_url string resource as a vertical
 * RecyclerView list. loadWithNode parses the response into a PlaysData held in data, and
 * loadRequired reports whether that has happened yet. populate then turns each Play into a PlayRow
 * and hands the rows to a PlaysActivityRecyclerAdapter. The static getGameId and getPlayId
 * accessors are what that adapter's click handler reads from a tapped play.
 */
package com.belravel.nba.mobile.gamestats.drive.play;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.overlay.OverlayManager;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class NGSHighlightsActivity extends GeoFencedVenueActivity {

    protected TextView ngs_overlay_text0, ngs_overlay_text1, ngs_overlay_text2, ngs_overlay_text3;
    protected RecyclerView list;
    protected PlaysActivityRecyclerAdapter listAdapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<PlayRow> rows;
    private Context mContext;
    /**
     * Null until loadWithNode runs; populate iterates it, so it must have been loaded first.
     */
    private PlaysData data;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
    }

    @Override
    protected String getLoadingUrl() {
        return getString(R.string.ngs_highlights_url);
    }

    @Override
    protected void loadWithNode(Node xml) {
        data = new PlaysData(xml);
    }

    @Override
    protected boolean loadRequired() {
        // Loads only while no data is held, so once parsed the same data is reused by later
        // populate calls of this instance.
        return data == null;
    }

    @Override
    protected void populate() {
            // The loading layout is set first so findViewById can locate the list view before the
            // rows are built.
            setContentView(R.layout.play_list_loading_activity);
            list = (RecyclerView) findViewById(R.id.list);

            // Convert the plays into rows
            rows = new ArrayList<>();
            for (Play play : data) {
                rows.add(new PlayRow(play));
            }
            // If there were no plays
            if (rows.size() == 0) {
                setNoContentView();

                if (TextUtils.isEmpty(data.no_plays_text))
                    ((TextView) findViewById(R.id.no_content_text)).setText("There is no play information to display.");
                else
                    ((TextView) findViewById(R.id.no_content_text)).setText(data.no_plays_text);
            }

            OverlayManager.showOverlayOnFirstLaunch(this, getClass().getCanonicalName(), getString(R.string.ngs_overlay_url));
            // The adapter and layout manager both use the application context captured in
            // onCreate.
            listAdapter = new PlaysActivityRecyclerAdapter(mContext, rows);
            layoutManager = new LinearLayoutManager(mContext);
            list.setLayoutManager(layoutManager);
            list.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
    }


    public void setNoContentView() {
        setContentView(R.layout.no_content_plain);
    }

    @Override
    protected void populateTitlebar() {
        setTitle("Play Simulator");
        super.populateTitlebar();
    }

    @Override
    public void onBackPressed() {
        // Orientation is forced back to portrait before back navigation is handed to the base
        // class.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onBackPressed();
    }

    /**
     * specifically for {@link PlaysActivityRecyclerAdapter} binding on click related variables
     **/
    public static String getGameId(Play play) {
        return play.ngs_gameid;
    }

    /**
     * for {@link PlaysActivityRecyclerAdapter} binding on click related variables
     **/
    public static String getPlayId(Play play) {
        return play.ngs_playid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
