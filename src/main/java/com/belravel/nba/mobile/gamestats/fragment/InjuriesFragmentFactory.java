/*
 * Creates the fragment for a game's injuries section through a replaceable static strategy; by
 * default it builds a game-type injury report for the given id.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.support.v4.app.Fragment;

import com.belravel.nba.mobile.injury.InjuryFragment;
import com.belravel.nba.mobile.injury.InjuryReportType;

/**
 * Fragment creation factory. Overridable for the injuries section
 *
 */
public class InjuriesFragmentFactory {

    public static final String TAG = "InjuriesFragmentFactory";

    public interface CreateFragmentBehavior {
        Fragment createFragment(String gameId);
    }

    private static CreateFragmentBehavior BEHAVIOR = new CreateFragmentBehavior() {
        @Override
        public Fragment createFragment(String gameId) {
            return InjuryFragment.createFragment(InjuryReportType.GAME, gameId, true);
        }
    };

    /**
     * Replaces the strategy for every later createFragment call; passing null makes those calls
     * throw NullPointerException.
     */
    public static void setCreateFragmentBehavior(CreateFragmentBehavior b) {
        BEHAVIOR = b;
    }

    public static Fragment createFragment(String gameId) {
        return BEHAVIOR.createFragment(gameId);
    }

}
