/*
 * Base for game stat tab fragments that listen to their own load events and show or hide the host
 * activity's spinner, with each subclass reporting its type through getType.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.support.v4.app.FragmentActivity;

import com.belravel.common.android.fragment.LoadingSupportFragment;
import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The superclass of GameStatsTabFragments
 *
 */
public abstract class GameStatsTabFragment extends LoadingSupportFragment implements LoadingSupportFragment.LoadListener {

    public static final String ARG_ID = "Game Stats Tab Fragment Game Id";

    public abstract int getType();

    @Override
    public void onLoadBegin() {
        FragmentActivity activity = getActivity();
        // Skipped when the fragment is detached; otherwise the host must be a YinzMenuActivity, or
        // the cast throws ClassCastException.
        if (activity != null) {
            ((YinzMenuActivity) activity).postShowSpinner();
        }
    }

    @Override
    public void onLoadComplete() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((YinzMenuActivity) activity).postHideSpinner();
        }
    }

    @Override
    protected boolean useFragmentIdsForAds() {
        return true;
    }
}
