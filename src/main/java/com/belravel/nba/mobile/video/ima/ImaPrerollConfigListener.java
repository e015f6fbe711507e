package com.belravel.nba.mobile.video.ima;

import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * Hands the pre-roll config that the home screen's ads feed brings to the IMA video player, so
 * players opened later build their ad controller at once.
 */
public class ImaPrerollConfigListener implements YinzMenuActivity.PrerollConfigListener {

    @Override
    public void onPrerollConfigLoaded(PrerollConfig config) {
        // A null config is dropped, so the player is only ever handed a config that exists.
        if (config != null) {
            ImaVideoPlayerActivity.initPreroll(config);
        }
    }
}
