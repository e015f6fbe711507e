/*
 * Builds the overview tab fragment for a game through a swappable static strategy: createFragment
 * hands the game id to whichever behavior is installed, by default
 * OverViewTabFragment.newInstance.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.support.v4.app.Fragment;

public class OverviewFragmentFactory {

    public final static String TAG = "OverviewFragmentFactory";


    public interface CreateFragmentBehavior {
        Fragment createFragment(String gameId);
    }

    private static CreateFragmentBehavior BEHAVIOR = new CreateFragmentBehavior() {
        @Override
        public Fragment createFragment(String gameId) {
            return OverViewTabFragment.newInstance(gameId);
        }
    };

    /**
     * Replaces the behavior for every later createFragment call in the process; passing null makes
     * those calls throw NullPointerException.
     */
    public static void setCreateFragmentBehavior(CreateFragmentBehavior behavior) {
        BEHAVIOR = behavior;
    }

    public static Fragment createFragment(String gameId) {
        return BEHAVIOR.createFragment(gameId);
    }
}
