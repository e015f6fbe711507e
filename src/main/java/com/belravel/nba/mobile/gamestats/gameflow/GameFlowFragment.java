/*
 * Shows one game's flow chart: a DataSupportLoader fetches the flow data for the game id taken
 * from the arguments, loadWithNode parses the returned node into GameFlowData, and populate pushes
 * that data into a GameFlowCoordinator built in onCreateView, which in turn feeds the detail and
 * score listeners. populate relies on data having been assigned by loadWithNode and on coordinator
 * having been created by onCreateView. When the game is in preview or has no points, a no-content
 * message is shown and no touch listener is attached; otherwise touches on the graph go to the
 * coordinator. Loading shows and hides the host activity's spinner.
 */
package com.belravel.nba.mobile.gamestats.gameflow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.fragment.LoadingSupportFragment;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.fragment.LoadingCompleteListener;
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData;
import com.belravel.nba.mobileapp.R;

public class GameFlowFragment extends LoadingSupportFragment implements LoadingSupportFragment.LoadListener
{
    public  static final String TAG                = "GameFlowFragment";
    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    public  static final String ARG_GAME_ID        = "ARG_GAME_ID";
    public  static final String ARG_SHOW_FINAL     = "ARG_SHOW_FINAL";

    private Unbinder            unbinder;
    private GameFlowCoordinator coordinator;
    private GameFlowData            data;

    private DataSupportLoader loader;

    /**
     * Assigned by the generated GameFlowFragment_ViewBinding when onCreateView calls
     * ButterKnife.bind, and set back to null by unbind in onDestroyView.
     */
    @BindView(R.id.game_flow_view)
    View mGameFlowView;
    @BindView(R.id.no_content_text)
    TextView mNoContentText;

    private String  gameId;
    private boolean showFinal;

    public GameFlowFragment()
    {
    }

    /**
     * Puts the game id and the show-final flag in the arguments bundle, so onCreate finds them
     * again, including when the framework recreates the fragment.
     */
    public static GameFlowFragment newInstance(String gameId, boolean showFinal)
    {
        final GameFlowFragment fragment = new GameFlowFragment();
        final Bundle           args     = new Bundle();
        args.putString(ARG_GAME_ID, gameId);
        args.putBoolean(ARG_SHOW_FINAL, showFinal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        gameId = getArguments().getString(ARG_GAME_ID);
        showFinal = getArguments().getBoolean(ARG_SHOW_FINAL);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.game_flow_view, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Passing true makes the coordinator use its consuming detector. That detector claims a
        // gesture once it has moved past the touch slop more horizontally than vertically, and
        // then asks the parent not to intercept touches.
        coordinator = new GameFlowCoordinator(getActivity(), rootView, true);
        // Both listeners get populate(flowData, currentPoint) whenever the coordinator sets data
        // or the selection moves. They are kept in a HashSet, so the order in which they are
        // called is not fixed.
        coordinator.addListener(new DetailViewGameFlowListener(rootView, R.id.game_flow_detail_view));
        coordinator.addListener(new ScoreViewGameFlowListener(getContext(), rootView, R.id.game_flow_score_view, showFinal));
        coordinator.hideView();

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected void populate(final int loaderId)
    {
        super.populate(loaderId);
        // A load can finish after the fragment has been detached, and touching views or the
        // activity at that point would fail, so the method stops here.
        if (!isAdded())
        {
            return;
        }
        // setData colours the graph, bounds the cursor to the plottable width and notifies the
        // listeners. This runs before the branch below, so the listeners are filled even when the
        // no-content message is shown.
        coordinator.setData(data);
        coordinator.showView();

        // Preview games and games with no points show the message. The server's unavailable text
        // replaces the layout's default text only when it is not empty.
        if (data.box_state == BoxScoreData.BoxState.PREVIEW || data.isEmpty())
        {
            if (!TextUtils.isEmpty(data.unavailable))
            {
                mNoContentText.setText(data.unavailable);
            }

            mNoContentText.setVisibility(View.VISIBLE);
        } else
        {
            // Once attached, the touch listener stays on the view. A later populate that takes the
            // no-content branch does not remove it.
            mNoContentText.setVisibility(View.GONE);

            // Make sure we won't hijack all touches if no content will be displayed
            mGameFlowView.setOnTouchListener(mOnTouchListener);
        }

        // The parent is told that loading is done only if it implements LoadingCompleteListener,
        // and TAG identifies this child to it.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof LoadingCompleteListener)
        {
            ((LoadingCompleteListener)parentFragment).onLoadingComplete(TAG);
        }
    }

    @Override
    protected void initLoaders()
    {
        super.initLoaders();
        // The request is described by the game id and the LOADING_PATH_GAMESTATS_FLOW path.
        // getLoadingUrl returns null, canned data is turned off and loadRequired always returns
        // true.
        loader = new DataSupportLoader(0, this)
        {
            @Override
            protected String getLoadingId()
            {
                DLog.v("Loader game id: " + gameId);
                return gameId;
            }

            @Override
            protected boolean cannedEnabled()
            {
                return false;
            }

            @Override
            protected int getLoadingPath()
            {
                return R.string.LOADING_PATH_GAMESTATS_FLOW;
            }

            @Override
            protected String getLoadingUrl()
            {
                return null;
            }

            @Override
            protected boolean loadRequired()
            {
                return true;
            }
        };
    }

    @Override
    protected void dispatchLoaders()
    {
        super.dispatchLoaders();
        loader.dispatchLoad(true);
    }

    @Override
    protected void dispatchLoadersRefresh(final boolean displayUpdateMsg)
    {
        super.dispatchLoadersRefresh(displayUpdateMsg);
        // The loader is created in initLoaders. This guard covers a refresh that arrives before
        // then, in which case the refresh only logs.
        if (loader != null)
        {
            loader.refresh(displayUpdateMsg);
        } else
        {
            DLog.v("Couldn't refresh plays because loader was null");
        }
    }

    @Override
    public boolean isLoading()
    {
        // There is no null guard here, unlike the refresh path, so initLoaders must have run
        // before this is called.
        return loader.isLoading();
    }

    @Override
    protected void loadWithNode(final int loaderId, final Node rootNode)
    {
        DLog.v("Loading Fragment player data with node:");
        // Each load replaces data with a new GameFlowData parsed from the node, and populate then
        // reads it.
        data = new GameFlowData(rootNode);
    }

    @Override
    public void onLoadBegin()
    {
        // The cast assumes the host is a YinzMenuActivity. The null check covers a load that
        // begins or ends while the fragment is detached.
        final FragmentActivity activity = getActivity();
        if (null != activity)
        {
            ((YinzMenuActivity)activity).postShowSpinner();
        }
    }

    @Override
    public void onLoadComplete()
    {
        final FragmentActivity activity = getActivity();
        if (null != activity)
        {
            ((YinzMenuActivity)activity).postHideSpinner();
        }
    }

    @Override
    public boolean shouldAutoupdate()
    {
        return true;
    }

    // Eats touches so they don't hit the pager swipe listener
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // The coordinator's return value is ignored and true is always returned, so this view
            // keeps receiving the rest of any gesture that started on it.
            coordinator.handleTouchEvent(event);
            return true;
        }
    };

    private static class TheTouchListener implements View.OnTouchListener
    {
        float preX = 0, preY = 0;
        private GameFlowCoordinator mGameFlowCoordinator;
        private final int mSlop;

        private TheTouchListener(int mSlop, GameFlowCoordinator mGameFlowCoordinator)
        {
            this.mSlop = mSlop;
            this.mGameFlowCoordinator = mGameFlowCoordinator;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            final int action = MotionEventCompat.getActionMasked(event);
            Log.d(TAG, "Event" + event);
            switch (action)
            {

                case MotionEvent.ACTION_DOWN:
                    mGameFlowCoordinator.handleTouchEvent(event);
                    return true;

                case MotionEvent.ACTION_MOVE:
                    float diffX = Math.abs(preX - event.getX());
                    float diffY = Math.abs(preY - event.getY());
                    Log.d(TAG, "ACTION_MOVE: x: " + diffX + " y: " + diffY);
                    if (diffX > diffY && diffX > mSlop)
                    {
                        mGameFlowCoordinator.handleTouchEvent(event);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    return true;

                default:
                    preX = event.getX();
                    preY = event.getY();
                    return false;
            }

            return false;
        }
    }

}
