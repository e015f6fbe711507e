/*
 * Builds a game's overview screen from child fragments chosen by league. A score grid and a
 * head-to-head section are always shown; game flow, scoring, injury, scoring plays, shot tracker
 * or related media are added depending on Config flags. Each child created fresh is recorded in
 * pendingLoading as true and starts the spinner. Children report back through onLoadingComplete
 * with their tag, and the spinner stops once no entry is still true. Existing children are found
 * by tag and reused, and refresh forwards to each known child that is present.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.gameflow.GameFlowFragment;
import com.belravel.nba.mobile.injury.InjuryFragment;
import com.belravel.nba.mobile.injury.InjuryReportType;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.HashMap;
import java.util.Map;

public class OverViewTabFragment extends GameStatsTabFragment implements View.OnClickListener, LoadingCompleteListener {
    private static final String TAG = "OverViewTabFragment";

    private static final String TAG_SCORE_GRID_FRAGMENT = "SCORE_GRID_FRAGMENT";

    @BindView(R.id.yinz_menu_activity_spinner)
    ProgressSpinner mProgressSpinner;

    @BindView(R.id.yinz_menu_activity_spinner_frame)
    View mSpinnerFrame;

    private Unbinder unbinder;
    private String gameId;
    /**
     * Maps the tag of each child created here to whether it is still loading; it outlives the
     * view, so entries from an earlier view remain.
     */
    private Map<String, Boolean> pendingLoading = new HashMap<>();

    /**
     * The game id is the only argument; onCreate reads it back under the same key.
     */
    public static Fragment newInstance(String gameId) {
        Bundle b = new Bundle();
        b.putSerializable("Game Stats Tab Fragment Game Id", gameId);

        Fragment overviewFragment = new OverViewTabFragment();
        overviewFragment.setArguments(b);
        return overviewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is stored with putSerializable, but a String reads back through getString.
        gameId = getArguments().getString("Game Stats Tab Fragment Game Id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Becomes true only if at least one tracked child is newly created in this call.
        boolean isLoading = false;

        View view = inflater.inflate(R.layout.game_stats_overview, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (Config.isNBADLeagueApp()) {
            addRelatedMediaFragment();
        }

        ImageView gameFlowIcon = ButterKnife.findById(view, R.id.gameflow_icon);
        // SRC_IN replaces the icon's colours with the team colour while keeping its shape.
        gameFlowIcon.setColorFilter(getResources().getColor(R.color.team_primary), PorterDuff.Mode.SRC_IN);

        FragmentManager fragmentManager = getChildFragmentManager();

        // A child kept by the child fragment manager across view recreation is reused, not
        // recreated, and is not marked pending.
        Fragment fragment = fragmentManager.findFragmentByTag(ScoreGridFragment.TAG);
        if(fragment == null){
            fragment = ScoreGridFragment.newInstance(gameId);
            pendingLoading.put(ScoreGridFragment.TAG, true);
            isLoading = true;
        }
        // Each replace commits its own transaction, so the children are attached after this method
        // returns rather than at once.
        replaceFragment(R.id.score_grid, fragment, ScoreGridFragment.TAG);

        if(Config.isNFLApp() || Config.isCFLApp() || Config.isAHLApp() || Config.isNHLApp()){
            view.findViewById(R.id.game_flow_card).setVisibility(View.GONE);
        }

        if (Config.isNFLApp()) {
            fragment = fragmentManager.findFragmentByTag(ScoringFragment.TAG);
            if(fragment == null){
                fragment = ScoringFragment.newInstance(gameId);
                pendingLoading.put(ScoringFragment.TAG, true);
                isLoading = true;
            }
            replaceFragment(R.id.scoring_frame, fragment, ScoringFragment.TAG);

            // The injury child is never added to pendingLoading, so it cannot hold the spinner
            // open.
            InjuryFragment injuryFragment = (InjuryFragment) fragmentManager.findFragmentByTag(InjuryFragment.TAG);
            if(injuryFragment == null){
                injuryFragment = InjuryFragment.createFragment(InjuryReportType.GAME, gameId, false);
            }
            replaceFragment(R.id.injury_frame, injuryFragment, InjuryFragment.TAG);
        }else{
            if(Config.isNHLApp() || Config.isAHLApp()) {
                //Hide Game Flow
                view.findViewById(R.id.game_flow).setVisibility(View.GONE);
            }
            else{
                //Load and replace Game Flow
                fragment = fragmentManager.findFragmentByTag(GameFlowFragment.TAG);
                if (fragment == null) {
                    fragment = GameFlowFragment.newInstance(gameId, false);
                    pendingLoading.put(GameFlowFragment.TAG, true);
                    isLoading = true;
                }
                replaceFragment(R.id.game_flow, fragment, GameFlowFragment.TAG);
            }

            // The variable first holds the injury card and then the scoring frame; both lookups
            // are null-checked, so a layout lacking either view is skipped.
            View scoring = view.findViewById(R.id.injury_card);
            if(scoring != null){
                scoring.setVisibility(View.GONE);
            }
            scoring = view.findViewById(R.id.scoring_frame);
            if(scoring != null){
                scoring.setVisibility(View.GONE);
            }
        }

        fragment = fragmentManager.findFragmentByTag(HeadToHeadFragment.TAG);
        if(fragment == null){
            fragment = HeadToHeadFragment.newInstance(gameId, getAnalyticsMajorString(), getAnalyticsMinorString());
            pendingLoading.put(HeadToHeadFragment.TAG, true);
            isLoading = true;
        }
        replaceFragment(R.id.head_to_head, fragment, HeadToHeadFragment.TAG);

        if(Config.isNFLApp() || Config.isCFLApp()) {
            //Remove the Shot Tracker if we are on NFL or CFL.
            view.findViewById(R.id.shot_tracker).setVisibility(View.GONE);
        } else if(Config.isNHLApp() || Config.isAHLApp()) {
            //If we are on NHL or AHL use the Scoring Plays
            fragment = fragmentManager.findFragmentByTag(ScoringPlaysFragment.TAG);
            if(fragment == null){
                fragment = ScoringPlaysFragment.newInstance(gameId);
                pendingLoading.put(ScoringPlaysFragment.TAG, true);
                isLoading = true;
            }
            replaceFragment(R.id.shot_tracker, fragment, ScoringPlaysFragment.TAG);
        }
        else{
            //Load and replace Shot Tracker for other Apps
            fragment = fragmentManager.findFragmentByTag(ShotTrackerFragment.TAG);
            if(fragment == null){
                fragment = ShotTrackerFragment.newInstance(gameId);
                pendingLoading.put(ShotTrackerFragment.TAG, true);
                isLoading = true;
            }
            replaceFragment(R.id.shot_tracker, fragment, ShotTrackerFragment.TAG);
        }

        if(isLoading){
            mSpinnerFrame.setVisibility(View.VISIBLE);
            mProgressSpinner.startAnimation();
        }

        // Checking the map with no tag stops the spinner at once when nothing is pending, as
        // happens when every child was reused.
        onLoadingComplete(null);

        return view;
    }

    private void addRelatedMediaFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();

        // Looked up by container id rather than by tag, and not tracked in pendingLoading.
        Fragment relatedMediaFragment = fragmentManager.findFragmentById(R.id.related_media_frame);
        if (relatedMediaFragment == null) {
            relatedMediaFragment = RelatedMediaFragment.createFragment(gameId);
        }

        fragmentManager.beginTransaction().replace(R.id.related_media_frame, relatedMediaFragment).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    private void replaceFragment(int id, Fragment fragment, String tag){
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace removes whatever child already sits in that container before adding this one
        // under the tag.
        transaction.replace(id,fragment, tag);
        transaction.commit();
    }

    @Override
    public String getAnalyticsMinorString() {
        // Rereads the id from the arguments while the field is still empty, so the value is
        // available even before onCreate has run.
        if(TextUtils.isEmpty(gameId)){
            Bundle args = getArguments();
            if(args != null){
                gameId = args.getString("Game Stats Tab Fragment Game Id");
            }
        }
        return gameId;
    }

    @Override
    public int getType(){
        return GameStatsTabActivity.Type.OVERVIEW;
    }

    @Override
    public int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_gs_box;
    }

    @Override
    public void refresh(){
        // Calls made while the fragment is not added are ignored.
        if(!isAdded()){
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();

        // Each child is refreshed only if present, since which children exist depends on the
        // league.
        ScoreGridFragment scoreGridFragment = (ScoreGridFragment) fragmentManager.findFragmentByTag(ScoreGridFragment.TAG);
        if(scoreGridFragment != null){
            scoreGridFragment.refresh();
        }

        GameFlowFragment gameFlowFragment = (GameFlowFragment) fragmentManager.findFragmentByTag(GameFlowFragment.TAG);
        if(gameFlowFragment != null){
            gameFlowFragment.refresh();
        }

        HeadToHeadFragment headToHeadFragment = (HeadToHeadFragment) fragmentManager.findFragmentByTag(HeadToHeadFragment.TAG);
        if(headToHeadFragment != null){
            headToHeadFragment.refresh();
        }

        ShotTrackerFragment shotTrackerFragment = (ShotTrackerFragment) fragmentManager.findFragmentByTag(ShotTrackerFragment.TAG);
        if(shotTrackerFragment != null){
            shotTrackerFragment.refresh();
        }

        ScoringFragment scoringFragment = (ScoringFragment) fragmentManager.findFragmentByTag(ScoringFragment.TAG);
        if(scoringFragment != null){
            scoringFragment.refresh();
        }
    }

    @Override
    public void onLoadingComplete(String tag) {
        Log.d(TAG, "Loading complete for: " + tag);

        if(tag != null) {
            // Marks the reporting child as done; a tag that was never pending is stored as false,
            // so it cannot hold the spinner.
            pendingLoading.put(tag, false);
        }

        boolean doStopSpinner = true;
        // The spinner stops only when no entry is still true; an empty map stops it too.
        for(Boolean val : pendingLoading.values()){
            if(val){
                doStopSpinner = false;
                break;
            }
        }
        if(doStopSpinner){
            mSpinnerFrame.setVisibility(View.GONE);
            mProgressSpinner.stopAnimation();
        }
    }
}
