/*
 * Loads a game's play-by-play feed and shows it as a list of plays under a bar of period buttons.
 * initLoaders builds the loaders in mLoaders, dispatchLoaders or dispatchLoadersRefresh starts
 * them, and onDestroyView cancels them. Each result is parsed in loadWithNode and drawn in
 * populate, both keyed by loader type. populate rebuilds mRows and the bar; the adapter and the
 * position lookups both read mRows. Scrolling then keeps the bar's marked period in step with the
 * top visible play, held in mSelectedPlay.
 */
package com.belravel.nba.mobile.gamestats.plays;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.fragment.GameStatsTabFragment;
import com.belravel.nba.mobile.gamestats.plays.data.Play;
import com.belravel.nba.mobile.gamestats.plays.data.Plays;
import com.belravel.nba.mobile.gamestats.plays.data.PlaysData;
import com.belravel.nba.mobile.gamestats.plays.list.PlayByPlayAdapter;
import com.belravel.nba.mobile.gamestats.plays.list.PlayRow;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * The play-by-play tab: a game's plays in order under a bar of its periods. The bar follows the
 * list as it scrolls, and a tap on a period scrolls the list to its first play. Subclasses add
 * loaders of their own through addLoader; every loader's results come back through loadWithNode
 * and populate with its type.
 */
public class PlayByPlayFragment extends GameStatsTabFragment {

    public static final String TAG = "PlayByPlayFragment";
    public static final String ARG_GAME_ID = "ARG_GAME_ID";

    /** Loader type of the plays feed; TabletPlayByPlayFragment uses 1 and 3 for its own. */
    private static final int TYPE_PLAYS_DATA = 0;

    /**
     * Cleared and refilled by initLoaders. Subclasses add to it through addLoader after calling
     * super, so every loader is dispatched, polled by isLoading and cancelled together.
     */
    private final ArrayList<DataSupportLoader> mLoaders = new ArrayList<>();
    /**
     * Holds one row per play in feed order. The adapter is given this same list, so positions here
     * match adapter positions.
     */
    private final ArrayList<PlayRow> mRows = new ArrayList<>();
    private final PlayByPlayAdapter mAdapter = new PlayByPlayAdapter();
    private LinearLayoutManager mLayoutManager;
    private String mGameId;
    private PlaysData mPlaysData;
    /**
     * The play whose period the bar marks. It is kept across reloads so that populate can find it
     * again by id.
     */
    private Play mSelectedPlay;
    private Unbinder unbinder;

    @BindView(R.id.play_by_play_list)
    RecyclerView mPlayByPlayRecylerView;
    @BindView(R.id.play_by_play_periods)
    LinearLayout mPeriods;
    @BindView(R.id.play_by_play_unavailable)
    TextView mUnavailable;

    public static Fragment newInstance(BoxScoreData boxScoreData) {
        return withGameId(new PlayByPlayFragment(), boxScoreData.gameId);
    }

    /**
     * Stores the game id for onCreate to read back. Subclasses pass their own instance here.
     */
    protected static Fragment withGameId(PlayByPlayFragment fragment, String gameId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAME_ID, gameId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built through withGameId, and this line
        // then throws.
        mGameId = getArguments().getString(ARG_GAME_ID);
    }

    /** The tablet screen (chosen as GameStatsTabActivity chooses it) has a header and game flow chart above the list. */
    @Override
    protected int getLayoutId() {
        return Config.isTABLET && !Config.isAFLApp() ? R.layout.tablet_play_by_play_fragment : R.layout.play_by_play_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        mLayoutManager = new LinearLayoutManager(getContext());
        mPlayByPlayRecylerView.setLayoutManager(mLayoutManager);
        mPlayByPlayRecylerView.setAdapter(mAdapter);
        mPlayByPlayRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    onScrollStateIdle();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // findFirstVisibleItemPosition gives -1 when nothing is shown, hence the range
                // check. Comparing by reference skips updatePositions while the top row keeps the
                // same play.
                int position = mLayoutManager.findFirstVisibleItemPosition();
                if (position >= 0 && position < mRows.size() && mRows.get(position).play != mSelectedPlay)
                    updatePositions(mRows.get(position).play);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Loaders are cancelled while the views are still bound. populate separately returns early
        // once unbind has cleared the list view.
        for (DataSupportLoader loader : mLoaders)
            loader.cancel();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public int getType() {
        return GameStatsTabActivity.Type.PLAYBYPLAY;
    }

    protected String getGameId() {
        return mGameId;
    }

    protected void addLoader(DataSupportLoader loader) {
        mLoaders.add(loader);
    }

    @Override
    protected void initLoaders() {
        super.initLoaders();
        // Clearing first means a second call does not add and dispatch the plays loader twice.
        mLoaders.clear();
        addLoader(new DataSupportLoader(TYPE_PLAYS_DATA, this) {
            @Override
            protected String getLoadingId() {return getGameId();}

            @Override
            protected boolean cannedEnabled() {return false;}

            @Override
            protected int getLoadingPath() {return R.string.LOADING_PATH_GAMESTATS_PLAYBYPLAY;}
        });
    }

    @Override
    protected void dispatchLoaders() {
        super.dispatchLoaders();
        // Initial loads pass true for popupError, while refreshes pass the caller's flag through.
        for (DataSupportLoader loader : mLoaders)
            loader.dispatchLoad(true);
    }

    @Override
    protected void dispatchLoadersRefresh(boolean popupError) {
        super.dispatchLoadersRefresh(popupError);
        for (DataSupportLoader loader : mLoaders)
            loader.dispatchLoad(popupError);
    }

    @Override
    public boolean isLoading() {
        // True while any loader is still loading. With no loaders it is false.
        for (DataSupportLoader loader : mLoaders)
            if (loader.isLoading())
                return true;
        return false;
    }

    @Override
    public boolean shouldAutoupdate() {
        return true;
    }

    @Override
    protected void loadWithNode(int type, Node result) {
        if (type == TYPE_PLAYS_DATA)
            mPlaysData = new PlaysData(result);
    }

    @Override
    protected void populate(int type) {
        super.populate(type);
        // Returns when the result belongs to another loader, when no feed has been parsed yet, or
        // when the views are unbound.
        if (type != TYPE_PLAYS_DATA || mPlaysData == null || mPlayByPlayRecylerView == null)
            return;
        mRows.clear();
        mPeriods.removeAllViews();
        // Empty groups are skipped, so they get neither rows nor a period button.
        for (Plays plays : mPlaysData) {
            if (plays.isEmpty())
                continue;
            // Index of this group's first row, captured per group for its button. For example,
            // groups of 3 and 5 plays give buttons that scroll to rows 0 and 3.
            final int first = mRows.size();
            for (Play play : plays)
                mRows.add(new PlayRow(play));
            TextView period = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.play_by_play_period, mPeriods, false);
            period.setText(plays.label);
            // The tag is the first play's period. selectQuarter compares it with equals against a
            // play's period to mark this button.
            period.setTag(plays.get(0).period);
            period.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLayoutManager.scrollToPositionWithOffset(first, 0);
                }
            });
            mPeriods.addView(period);
        }
        // The adapter keeps a reference to mRows rather than a copy.
        mAdapter.setItems(mRows);
        mUnavailable.setText(mPlaysData.unavailable);
        // The unavailable text is shown only when no group had plays.
        mUnavailable.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
        // Plays are new objects after every load, so the previous selection is found again by id.
        // If it is gone, or there was none, the first play's period is marked.
        if (!mRows.isEmpty())
            updatePositions(mSelectedPlay != null && getPlay(mSelectedPlay.id) != null ? getPlay(mSelectedPlay.id).play : mRows.get(0).play);
    }

    /** The list's top play changed: its period is marked in the bar. */
    protected void updatePositions(Play selectedPlay) {
        mSelectedPlay = selectedPlay;
        selectQuarter(selectedPlay.period);
    }

    /** The list came to rest after a scroll. */
    protected void onScrollStateIdle() {
    }

    protected void selectQuarter(String period) {
        for (int i = 0; i < mPeriods.getChildCount(); i++) {
            TextView child = (TextView) mPeriods.getChildAt(i);
            // A null period leaves every button unselected.
            boolean selected = period != null && period.equals(child.getTag());
            child.setSelected(selected);
            child.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** The list position of the play with this id, or null when the list has none. */
    protected Integer findListPosition(int playId) {
        // Linear scan from the top. When ids repeat, the first matching row wins.
        for (int i = 0; i < mRows.size(); i++)
            if (mRows.get(i).play.id == playId)
                return i;
        return null;
    }

    protected PlayRow getPlay(int playId) {
        Integer position = findListPosition(playId);
        return position == null ? null : mRows.get(position);
    }

    /** The id of the first scoring play from the play with this id on, or null when none follows. */
    protected Integer getNextScoringPlay(int playId) {
        // The search includes the given play itself. With rows of ids 10 (not scoring) and 11
        // (scoring), both 10 and 11 give 11.
        Integer position = findListPosition(playId);
        if (position == null)
            return null;
        for (int i = position; i < mRows.size(); i++)
            if (mRows.get(i).play.scoring)
                return mRows.get(i).play.id;
        return null;
    }
}
