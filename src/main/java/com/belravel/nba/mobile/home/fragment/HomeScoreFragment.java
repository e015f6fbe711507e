package com.belravel.nba.mobile.home.fragment;

import com.belravel.nba.mobileapp.R;

/**
 * A home tab listing the games of the scores feed.
 */
public class HomeScoreFragment extends HomeGamesFragment {

    public static HomeScoreFragment newInstance(String resourceMajor, boolean inlineAdsDisabled) {
        return withArguments(new HomeScoreFragment(), resourceMajor, inlineAdsDisabled);
    }

    @Override
    protected int getGamesPath() {
        // Returns a string resource id, not the path; the base class resolves it to the scores
        // feed.
        return R.string.LOADING_PATH_SCORES;
    }
}
