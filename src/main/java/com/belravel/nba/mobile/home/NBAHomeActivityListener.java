package com.belravel.nba.mobile.home;

/**
 * What the home screen tells its home fragment.
 */
public interface NBAHomeActivityListener
{
    /** The mode switcher covering the home was shown (INVISIBLE) or hidden (VISIBLE). */
    void OnModeSwitcherVisibilityChanged(int visibility);
}
