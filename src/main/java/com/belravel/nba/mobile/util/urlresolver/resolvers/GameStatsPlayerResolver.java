package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;

/**
 * Handles GT_PLAYER links by opening the game stats tabs of the link's game on the player stats tab.
 */
public class GameStatsPlayerResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"GT_PLAYER", "GT_PLAYERS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // This runs before the inherited id is read; the id goes out as the game id.
        parseYCUrl(ycUrl);
        Intent intent = new Intent(context, GameStatsTabActivity.class);
        intent.putExtra(GameStatsTabActivity.EXTRA_GAME_ID, id);
        // This value selects the player stats tab. The drives and play-by-play resolvers differ
        // only in this type.
        intent.putExtra(GameStatsTabActivity.EXTRA_SELECTED_TYPE, GameStatsTabActivity.Type.PLAYER);
        return intent;
    }
}
