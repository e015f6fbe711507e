package com.belravel.nba.mobile.gamestats.fragment;

import android.support.v4.app.Fragment;

/**
 * Builds the box score tab's fragment through a swappable static behavior.
 */
public class BoxScoreFragmentFactory {

    public static final String TAG = "BoxScoreFragmentFactory";

    public interface CreateFragmentBehavior {
        Fragment createFragment(String gameId);
    }

    /**
     * Default behaviour builds a BoxScoreTabFragment; replace it through
     * setCreateFragmentBehavior before any fragment is created.
     */
    private static CreateFragmentBehavior BEHAVIOR = new CreateFragmentBehavior() {
        @Override
        public Fragment createFragment(String gameId) {
            return BoxScoreTabFragment.newInstance(gameId);
        }
    };

    /**
     * This is a static field, so the new behavior applies to every later createFragment call in
     * the process. Passing null makes createFragment throw NullPointerException.
     */
    public static void setCreateFragmentBehavior(CreateFragmentBehavior behavior) {
        BEHAVIOR = behavior;
    }

    public static Fragment createFragment(String gameId) {
        return BEHAVIOR.createFragment(gameId);
    }
}
