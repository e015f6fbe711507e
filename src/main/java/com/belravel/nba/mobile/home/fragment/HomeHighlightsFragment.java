package com.belravel.nba.mobile.home.fragment;

import com.belravel.nba.mobileapp.R;

/**
 * A home tab listing the highlight videos of the highlights feed.
 */
public class HomeHighlightsFragment extends HomeMediaListFragment {

    public static HomeHighlightsFragment newInstance() {
        return new HomeHighlightsFragment();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate sets mPath from the arguments (null here), so this path wins.
        mPath = getString(R.string.LOADING_PATH_HIGHLIGHTS);
    }
}
