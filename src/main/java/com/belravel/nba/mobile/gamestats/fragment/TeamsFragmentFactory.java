/*
 * Creates the fragment for a box-score team tab through a replaceable strategy held in a static
 * field. By default the strategy ignores the box state and builds an OverViewTabFragment from the
 * tag.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.support.v4.app.Fragment;

import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;

public class TeamsFragmentFactory {

    public static final String TAG = "TeamsFragmentFactory";

    private static CreateFragmentBehavior BEHAVIOR = new CreateFragmentBehavior() {
        @Override
        public Fragment createFragment(String fragmentTag, BoxScoreData.BoxState boxState) {
            return OverViewTabFragment.newInstance(fragmentTag);
        }
    };

    public interface CreateFragmentBehavior {

        Fragment createFragment(String fragmentTag, BoxScoreData.BoxState boxState);
    }

    /**
     * Replaces the strategy for every later caller in the process; passing null makes
     * createFragment throw.
     */
    public static void setCreateFragmentBehavior(CreateFragmentBehavior behavior) {
        BEHAVIOR = behavior;
    }

    public static Fragment createFragment(String fragmentTag, BoxScoreData.BoxState boxState) {
        return BEHAVIOR.createFragment(fragmentTag, boxState);
    }
}
