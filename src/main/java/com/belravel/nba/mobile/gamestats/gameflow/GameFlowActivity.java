/*
 * Hosts the game flow screen for one game. It reads the game id from the launching intent,
 * inflates its layout and places a GameFlowFragment in the frame under a fixed tag. The same id is
 * reported as the analytics minor string.
 */
package com.belravel.nba.mobile.gamestats.gameflow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobileapp.R;

public class GameFlowActivity extends YinzMenuActivity {

    private static final String TAG_GAME_FLOW = "TAG_GAME_FLOW";
    public static final String EXTRA_GAME_ID = "game flow activity game id";
    public static final String RETAIN_CONFIG_DATA_KEY = "game flow activity save flow data orientation change";
    public static final String RETAIN_CONFIG_CURRENT_POS_KEY = "game flow activity save play bubble position";

    private String gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is read before super.onCreate, so it is already set if anything called from
        // there, such as populateViews, needs it.
        gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void populateTitlebar() {
        // The base title bar setup is skipped when this layout has no titlebar.
        if(titlebar != null) {
            super.populateTitlebar();
        }
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.game_flow_activity);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // If a fragment already exists under the tag, such as one restored by the fragment manager
        // after the activity is recreated, it is reused instead of creating a new one.
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_GAME_FLOW);
        if (fragment == null) {
            fragment = GameFlowFragment.newInstance(gameId, true);
        }

        transaction.replace(R.id.game_flow_frame, fragment, TAG_GAME_FLOW);
        transaction.commit();
    }

    protected boolean shouldRefreshOnResume() {
        return false;
    }

    protected boolean usesRefreshButton() {
        return true;
    }

    @Override
    public String getAnalyticsMinorString() {
        return gameId;
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_gt_game_flow;
    }
}
