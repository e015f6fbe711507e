/*
 * Adds a game-flow chart and a score header to the play-by-play screen for tablets. Two extra
 * loaders fetch game-flow and box-score data by game id. loadWithNode parses each result into a
 * field, and populate then pushes that field into the views, keyed by the same type ids. A touch
 * on the chart goes to a GameFlowCoordinator, whose listener scrolls the play list to the matching
 * play and selects its quarter. In the other direction, when the list lands on a non-scoring play,
 * updatePositions moves the chart to the next scoring play. Both directions share mUpdateGameFlow:
 * it is cleared when the chart drives a scroll and set again when scrolling goes idle.
 */
package com.belravel.nba.mobile.gamestats.plays;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.gameflow.BaseGameFlowView;
import com.belravel.nba.mobile.gamestats.gameflow.GameFlowCoordinator;
import com.belravel.nba.mobile.gamestats.gameflow.GameFlowListener;
import com.belravel.nba.mobile.gamestats.gameflow.NewCursorView;
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData;
import com.belravel.nba.mobile.gamestats.gameflow.data.Point;
import com.belravel.nba.mobile.gamestats.plays.data.Play;
import com.belravel.nba.mobile.gamestats.plays.list.PlayRow;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobileapp.R;

public class TabletPlayByPlayFragment extends PlayByPlayFragment
{
    /**
     * Tag for the debug log lines written in updatePositions and the chart listener.
     */
    public static final String TAG = "TabletPlayByPlayFragment";

    /**
     * Loader type ids, passed to DataSupportLoader and switched on in populate and loadWithNode;
     * super.populate and super.loadWithNode receive these same ids too.
     */
    private static final int TYPE_GAME_FLOW_DATA = 1;
    private static final int TYPE_BOX_SCORE_DATA = 3;

    // Game flow
    private GameFlowData mGameFlowData;
    /**
     * Stays null until loadWithNode parses a box-score result, as mGameFlowData does for game
     * flow; each loader's loadRequired checks its field for null, so a result is fetched only
     * while its field is unset.
     */
    private BoxScoreData mBoxScoreData;
    /**
     * Created in onCreateView; receives every chart touch and reports the selected point to
     * mGameFlowListener.
     */
    private GameFlowCoordinator mGameFlowCoordinator;

    /**
     * When true, updatePositions may move the chart cursor; it is false while the chart itself is
     * driving a list scroll.
     */
    private boolean mUpdateGameFlow;
    /**
     * Set to the latest point on the first game-flow load only; later loads keep it because they
     * check for null.
     */
    private Point mCurrentPoint;

    /**
     * These views are assigned by TabletPlayByPlayFragment_ViewBinding and set back to null on
     * unbind.
     */
    @BindView(R.id.game_flow_view)
    BaseGameFlowView mGameFlowView;
    @BindView(R.id.game_flow_cursor_view)
    NewCursorView mCursorView;
    @BindView(R.id.schedule_item_left_team)
    TextView mLeftTeamFullName;
    @BindView(R.id.schedule_item_right_team)
    TextView mRightTeamFullName;
    @BindView(R.id.schedule_item_left_time)
    TextView mDate;
    @BindView(R.id.schedule_item_right_time)
    TextView mTime;
    @BindView(R.id.schedule_item_left_team_score)
    TextView mLeftTeamScore;
    @BindView(R.id.schedule_item_right_team_score)
    TextView mRightTeamScore;
    @BindView(R.id.schedule_item_left_team_record)
    TextView mLeftTeamRecord;
    @BindView(R.id.schedule_item_right_team_record)
    TextView mRightTeamRecord;
    @BindView(R.id.schedule_item_logo_left)
    ImageView mLogoLeft;
    @BindView(R.id.schedule_item_logo_right)
    ImageView mLogoRight;
    @BindView(R.id.game_flow_away_team)
    TextView mGameFlowAwayTeam;
    @BindView(R.id.game_flow_home_team)
    TextView mGameFlowHomeTeam;

    /**
     * The game id is stored in the fragment arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static Fragment newInstance(String gameId)
    {
        Bundle args = new Bundle();
        args.putSerializable("ARG_GAME_ID", gameId);
        TabletPlayByPlayFragment fragment = new TabletPlayByPlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base call must come first, because the lines below use the bound chart views.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mGameFlowView.showBottomSectionMarkers(false);
        mGameFlowView.setCursor(mCursorView);

        mGameFlowCoordinator = new GameFlowCoordinator(getActivity(), view, true);

        // Initiate the handling of their touch movements and drags
        mGameFlowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so the chart keeps receiving the move and up
                // events of the same gesture.
                mGameFlowCoordinator.handleTouchEvent(motionEvent);
                return true;
            }
        });

        // Set disabled until it's populated
        mGameFlowView.setEnabled(false);
        return view;
    }

    @Override
    protected void populate(int type)
    {
        // The base class fills the play list first; nothing more is done if the fragment is
        // detached, since getString and getContext need an activity.
        super.populate(type);
        if(getActivity() == null)
            return;
        switch (type)
        {
            // Only the two types added here are handled; any other type is left to the base class.
            case TYPE_BOX_SCORE_DATA:
                loadBoxScore();
                break;
            case TYPE_GAME_FLOW_DATA:
                loadGameFlow();
        }
    }

    /**
     * Away team goes on the left and home team on the right; this needs mBoxScoreData to have been
     * parsed by loadWithNode.
     */
    private void loadBoxScore()
    {
        if (mRightTeamFullName != null)
        {
            mRightTeamFullName.setText(mBoxScoreData.homeTeam.full_name);
        }
        if (mLeftTeamFullName != null)
            mLeftTeamFullName.setText(mBoxScoreData.awayTeam.full_name);
        mRightTeamScore.setText(mBoxScoreData.homeTeam.score);
        mLeftTeamScore.setText(mBoxScoreData.awayTeam.score);
        mLeftTeamRecord.setText(mBoxScoreData.awayTeam.record);
        mRightTeamRecord.setText(mBoxScoreData.homeTeam.record);

        String url = LogoFactory.logoUrl(mBoxScoreData.awayTeam.triCode, LogoFactory.BackgroundType.LIGHT);
        // A logo is requested only when LogoFactory returns a non-empty URL, so a team without a
        // logo leaves its image view unchanged.
        if (!TextUtils.isEmpty(url))
        {
            Picasso.with(getContext()).load(url).into(mLogoLeft);
        }
        url = LogoFactory.logoUrl(mBoxScoreData.homeTeam.triCode, LogoFactory.BackgroundType.LIGHT);
        if (!TextUtils.isEmpty(url))
        {
            Picasso.with(getContext()).load(url).into(mLogoRight);
        }
        // The time label shows the final text for FINAL and the game clock for CURRENT; for any
        // other state it keeps its previous text.
        if (mBoxScoreData.box_state == BoxScoreData.BoxState.FINAL)
        {
            mTime.setText(getString(R.string.game_flow_game_final_text));
        }
        else if (mBoxScoreData.box_state == BoxScoreData.BoxState.CURRENT)
        {
            mTime.setText(mBoxScoreData.clock);
        }
        mDate.setText(mBoxScoreData.date_formatted_dow);
    }

    private void loadGameFlow()
    {
        // With no points, the chart gets no data and stays disabled as set in onCreateView, but
        // the team labels below are still filled.
        if (!mGameFlowData.isEmpty())
        {
            Point lastPoint = mGameFlowData.getLatestPoint();
            // Grab colors from the end, not the start
            int clientColor = LogoFactory.primaryColorIntForTriCode(mGameFlowData.client_is_home ? lastPoint.home_team : lastPoint.away_team);
            // With client_is_home true, clientColor comes from lastPoint.home_team and otherColor
            // from lastPoint.away_team; with false, the two are swapped.
            int otherColor = LogoFactory.primaryColorIntForTriCode(mGameFlowData.client_is_home ? lastPoint.away_team : lastPoint.home_team);
            mGameFlowView.setData(mGameFlowData);
            mGameFlowView.setTeamColors(clientColor, otherColor);
            mGameFlowView.setEnabled(true);
        }

        mGameFlowHomeTeam.setText(mGameFlowData.homeTriCode);
        mGameFlowAwayTeam.setText(mGameFlowData.awayTriCode);
        // Keeps the cursor inside the chart's plottable area.
        mCursorView.setXBound(mGameFlowView.getPlottableWidth());
        if (mCurrentPoint == null)
        {
            mCurrentPoint = mGameFlowData.getLatestPoint();
        }

        mGameFlowCoordinator.setData(mGameFlowData);
        // The listener is added on each game-flow populate.
        mGameFlowCoordinator.addListener(mGameFlowListener);

        mGameFlowView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initLoaders()
    {
        super.initLoaders();
        // Both loaders fetch by the current game id from a resource path, with no canned data and
        // no direct URL.
        addLoader(new DataSupportLoader(TYPE_GAME_FLOW_DATA,this)
        {
            @Override
            protected String getLoadingId() {return getGameId();}

            @Override
            protected boolean loadRequired() {return mGameFlowData == null;}

            @Override
            protected boolean cannedEnabled() {return false;}

            @Override
            protected int getLoadingPath() {return R.string.LOADING_PATH_GAMESTATS_FLOW;}

            @Override
            protected String getLoadingUrl() {return null;}
        });
        addLoader(new DataSupportLoader(TYPE_BOX_SCORE_DATA,this)
        {
            @Override
            protected String getLoadingId() {return getGameId();}

            @Override
            protected boolean loadRequired() {return mBoxScoreData == null;}

            @Override
            protected boolean cannedEnabled() {return false;}

            @Override
            protected int getLoadingPath() {return R.string.LOADING_PATH_GAMESTATS_BOXSCORE;}

            @Override
            protected String getLoadingUrl() {return null;}
        });
    }
    @Override
    protected void loadWithNode(int type, Node result)
    {
        // The base class parses its own types first; only the two ids added here are parsed into
        // fields.
        super.loadWithNode(type, result);
        switch (type)
        {
            case TYPE_GAME_FLOW_DATA:
                mGameFlowData = new GameFlowData(result);
                break;
            case TYPE_BOX_SCORE_DATA:
                mBoxScoreData = new BoxScoreData(result);
                break;
        }
    }

    @Override
    protected void updatePositions(Play selectedPlay)
    {
        super.updatePositions(selectedPlay);
        // Example: if the list settles on play 40, which did not score, and the next scoring play
        // is 42, the chart cursor moves to point 42; if no later play scored, the chart stays
        // where it is.
        if (mUpdateGameFlow && !selectedPlay.scoring)
        {
            Log.d(TAG, "Not on a scoring play");
            // If this isn't a scoring play, move to the next scoring play
            Integer nextScoringPlayId = getNextScoringPlay(selectedPlay.id);
            if (nextScoringPlayId != null)
            {
                Log.d(TAG, "Updated to next scoring play");
                mGameFlowCoordinator.setCurrentPoint(nextScoringPlayId);
            }
        }
    }

    @Override
    protected void onScrollStateIdle()
    {
        // Scrolling has stopped, so list selections may drive the chart again.
        mUpdateGameFlow = true;
    }

    private GameFlowListener mGameFlowListener = new GameFlowListener()
    {
        @Override
        public void populate(GameFlowData data, @Nullable Point point)
        {
            if (point != null)
            {
                Log.d(TAG, "scrolled to point" + point);
                // If the point's play is not in the list, no scroll happens, but the quarter is
                // still selected when getPlay finds the row.
                Integer idx = findListPosition(point.id);
                if (idx != null)
                {
                    // Cleared before scrolling, so updatePositions does not move the cursor away
                    // from the touched point while this scroll runs; onScrollStateIdle sets it
                    // back.
                    mUpdateGameFlow = false;
                    mPlayByPlayRecylerView.smoothScrollToPosition(idx);
                }
                PlayRow playRow = getPlay(point.id);

                if (playRow != null)
                {
                    selectQuarter(playRow.play.period);
                }
            }
        }
    };
}
