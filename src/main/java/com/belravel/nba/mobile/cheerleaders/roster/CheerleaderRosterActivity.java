/*
 * Shows a two-column grid of cheerleader roster photos, using the load-then-populate flow of
 * LoadingActivity. Roster and gallery lists can arrive as serializable ArrayList extras; when no
 * roster extra is given, loadRequired asks for a load and loadWithNode builds rosterData from the
 * parsed Node. populateViews creates the grid, and populate later attaches an adapter over
 * rosterData, so the RecyclerView must already exist when populate runs.
 */
package com.belravel.nba.mobile.cheerleaders.roster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.cheerleaders.CheerleaderRecyclerViewAdapter;
import com.belravel.nba.mobile.cheerleaders.PhotoThumbsView;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * Activity used to display a roster of Cheerleaders in a
 * grid format
 */
public class CheerleaderRosterActivity extends LoadingActivity {

    /**
     * Extra fields provided if intent is being used to
     * direct to this activity
     */
    public final static String EXTRA_GALLERY_DATA = "Cheerleader roster activity extra gallery data";
    /**
     * Both keys expect an ArrayList of CheerleaderRosterPhoto; a value that is not an ArrayList
     * fails the cast in onCreate with a ClassCastException.
     */
    public final static String EXTRA_ROSTER_DATA = "Cheerleader roster activity extra roster data";
    /**
     * An external and internal reference to the data driving the screen
     * to be displayed
     */
    protected CheerleaderRosterData rosterData, galleryData;
    /**
     * Thumbnails view
     */
    protected PhotoThumbsView thumbsView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;


    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent;

        // The extras are parsed before super.onCreate so both fields are set before any base-class
        // startup code runs.
        intent = getIntent();

        // Load a provided gallery data object if present
        if (intent.hasExtra(EXTRA_GALLERY_DATA) && intent.getSerializableExtra(EXTRA_GALLERY_DATA) != null) {
            this.galleryData = new CheerleaderRosterData((ArrayList<CheerleaderRosterPhoto>) intent.getSerializableExtra(EXTRA_GALLERY_DATA));
        }

        // Load a provided cheerleader roster data object if present
        if (intent.hasExtra(EXTRA_ROSTER_DATA) && intent.getSerializableExtra(EXTRA_ROSTER_DATA) != null) {
            // A missing or null extra leaves rosterData null, which is what makes loadRequired
            // return true.
            this.rosterData = new CheerleaderRosterData((ArrayList<CheerleaderRosterPhoto>) intent.getSerializableExtra(EXTRA_ROSTER_DATA));
        }

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();

        setTitle("CHEERLEADERS");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void populateViews() {

        setContentView(R.layout.cheerleader_roster_activity);

        // Two spans per row; setHasFixedSize tells RecyclerView that adapter changes never alter
        // its own size.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView = (RecyclerView) findViewById(R.id.cheerleader_activity_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

    }


    @Override
    protected boolean loadRequired() {
        // True only when no roster list came through the intent, so a passed-in roster is shown
        // without loading.
        return (rosterData == null);
    }

    @Override
    protected void loadWithNode(Node node) {
        rosterData = new CheerleaderRosterData(node);
    }

    @Override
    protected void populate() {
        // Uses rosterData as it stands, whether it came from the intent or from loadWithNode.
        CheerleaderRecyclerViewAdapter adapter = new CheerleaderRecyclerViewAdapter(this, rosterData);

        recyclerView.setAdapter(adapter);

    }


    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_cheerleader_roster;
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_CHEERLEADER_ROSTER;
    }

    @Override
    protected boolean usesRefreshButton() {
        return false;
    }
}
