package com.belravel.nba.mobile.gamestats.fragment;

/**
 * A parent fragment told by each child fragment, by the child's tag, that its data has loaded.
 */
public interface LoadingCompleteListener {
    /**
     * The tag is the reporting fragment's TAG, or reportTag for ScoringFragment and its
     * subclasses.
     */
    void onLoadingComplete(String tag);
}
