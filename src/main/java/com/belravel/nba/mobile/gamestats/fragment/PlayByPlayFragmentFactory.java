/*
 * Builds the play-by-play fragment from box score data through a replaceable static strategy.
 * createFragment forwards the data to the currently installed behavior, which by default is
 * PlayByPlayFragment.newInstance, so callers never construct the fragment directly.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.support.v4.app.Fragment;

import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.plays.PlayByPlayFragment;

public class PlayByPlayFragmentFactory {

    public final static String TAG = "PlayByPlayFragmentFactory";

    public interface CreateFragmentBehavior {
        Fragment createFragment(BoxScoreData boxScoreData);
    }

    /**
     * Static and mutable, so one setCreateFragmentBehavior call changes the result for all callers
     * until it is replaced again.
     */
    private static CreateFragmentBehavior BEHAVIOR = new CreateFragmentBehavior() {
        @Override
        public Fragment createFragment(BoxScoreData boxScoreData) {
            return PlayByPlayFragment.newInstance(boxScoreData);
        }
    };

    public static void setCreateFragmentBehavior(CreateFragmentBehavior behavior) {
        BEHAVIOR = behavior;
    }

    public static Fragment createFragment(BoxScoreData boxScoreData) {
        return BEHAVIOR.createFragment(boxScoreData);
    }

}
