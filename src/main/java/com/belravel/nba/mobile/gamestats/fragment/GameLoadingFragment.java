/*
 * Base for game-stat fragments that fetch one game's data through a single DataSupportLoader and
 * keep the parsed result of type T. The game id comes from the ARG_GAME_ID argument in onCreate.
 * initLoaders then builds the loader, which asks the subclass for getLoadingPath and uses that id,
 * and dispatchLoaders or dispatchLoadersRefresh start it. Subclasses parse nodes in loadWithNode
 * and store the result with setData, so getData returns null until a load has been parsed.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.os.Bundle;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.fragment.LoadingSupportFragment;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

/**
 * Generic loading fragment for game stat tabs
 *
 */
public abstract  class GameLoadingFragment<T> extends LoadingSupportFragment {
    private static final String TAG = "GameLoadingFragment";
    public static final String ARG_GAME_ID = "ARG_GAME_ID";


    /**
     * Read in onCreate, so the fragment must have arguments; if the key is absent, this stays
     * null.
     */
    protected String mGameId;

    protected DataSupportLoader mBoxScoreLoader;

    private T mData;
    protected T getData() {
        return mData;
    }
    protected void setData(T data) {
        mData = data;
    }

    /**
     * Loader type handed to the DataSupportLoader; subclasses compare the type given to
     * loadWithNode against the same value.
     */
    private final int mType;
    protected GameLoadingFragment(int type) {
        mType = type;
    }


    /*
     * Define the abstract methods
     */
    protected abstract int getLoadingPath();
    @Override
    protected abstract void loadWithNode(int type, Node node);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameId = getArguments().getString(ARG_GAME_ID);
    }

    @Override
    protected void dispatchLoaders() {
        super.dispatchLoaders();
        // Passes true, the value dispatchLoadersRefresh forwards as forceRefresh, so the first
        // dispatch forces a load.
        mBoxScoreLoader.dispatchLoad(true);
    }

    @Override
    protected void initLoaders() {
        super.initLoaders();

        // Canned data is switched off and loadRequired returns true on every check, so results
        // come only from the subclass's loading path, keyed by the game id.
        mBoxScoreLoader = new DataSupportLoader(mType, this) {
            @Override
            protected int getLoadingPath() {
                return GameLoadingFragment.this.getLoadingPath();
            }

            @Override
            protected String getLoadingId() {
                return mGameId;
            }

            @Override
            protected boolean cannedEnabled() {
                return false;
            }

            @Override
            protected boolean loadRequired() {
                return true;
            }
        };
    }

    @Override
    public String getAnalyticsMinorString() {
        return mGameId;
    }

    @Override
    protected void dispatchLoadersRefresh(boolean forceRefresh) {
        super.dispatchLoadersRefresh(forceRefresh);
        // Guards against a refresh that arrives before initLoaders has created the loader.
        if (mBoxScoreLoader != null) {
            mBoxScoreLoader.dispatchLoad(forceRefresh);
        } else {
            DLog.v("Couldn't refresh team stats because mGameStatsLoader was null");
        }
    }

    @Override
    public void onDestroyView() {
        // Stops any load still in flight before the superclass tears down the view.
        mBoxScoreLoader.cancel();

        super.onDestroyView();
    }

    @Override
    public boolean isLoading() {
        return mBoxScoreLoader.isLoading();
    }

    @Override
    public boolean shouldAutoupdate() {
        return true;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }
}
