/*
 * Picks the game-stats screen for box-score, flow and shot links from the push and
 * isNCAABasketball query flags and the app configuration. A push link opens the home screen that
 * matches the app style and leaves the game id in static LAUNCH_BOX_ID fields on both home
 * activities. Otherwise the NCAA flag, then the Config app checks, then the league parameter
 * choose between the tabbed stats screen and two box-score screens. Each of those screens is given
 * the parsed id.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.gamestats.boxscore.NCAABoxScoreActivity;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

public class GameStatsBoxScoreResolver extends AbstractYcUrlResolver {
    String app_id = Config.APP_ID;

    @Override
    public String[] getFeatures() {
        return new String[] {"GT_BOX", "BOX", "GT_FLOW", "GT_SHOT"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        Intent intent;

        parseYCUrl(ycUrl);

        boolean push = false, isNCAABasketball = false;
        String pushQuery = ycUrl.getQueryParameter("push");
        // Only a case-insensitive "true" sets a flag. Because the constant is the receiver of
        // equalsIgnoreCase, any other value or a missing parameter gives false.
        if ("TRUE".equalsIgnoreCase(pushQuery)) {
            push = true;
        }
        String basketballQuery = ycUrl.getQueryParameter("isNCAABasketball");
        if ("TRUE".equalsIgnoreCase(basketballQuery)) {
            isNCAABasketball = true;
        }

        // The push flag is checked first, so a link with both push and isNCAABasketball set goes
        // to the home screen.
        if (push) {
            if (Config.isCardsStyleApp())
                intent = new Intent(context,NBAHomeActivity.class);
            else
                intent = new Intent(context, HomeActivity.class);

            // Both statics are set, whichever home activity the Intent targets.
            HomeActivity.LAUNCH_BOX_ID = id;
            NBAHomeActivity.LAUNCH_BOX_ID = id;

            intent.putExtra("Extra default button link label", context.getString(R.string.box_score_open_link_label));
        } else if (isNCAABasketball) {
            intent = new Intent(context,NCAABoxScoreActivity.class);
            intent.putExtra("Gametracker activity extra game id", id);
        } else if (Config.isNBAFeature() || Config.isWNBAApp() || Config.isNFLApp() || Config.isAHLApp() || Config.isNBLApp() || Config.isAFLApp() || Config.isNHLApp() || Config.isMLSApp() || Config.isNZLFeature()) {
            intent = new Intent(context, GameStatsTabActivity.class);
            intent.putExtra("Game stats tab activity extra game id", id);
            // Selected type 0 is passed in every tabbed-screen branch.
            intent.putExtra("Game stats tab activity extra selected type", 0);
        } else if (Config.isNHLApp()){
            intent = new Intent(context, GameStatsTabActivity.class);
            intent.putExtra("Game stats tab activity extra game id", id);
            intent.putExtra("Game stats tab activity extra selected type", 0);
        } else if (Config.isBCNTHRApp() || Config.isRDOCTYApp() || Config.isMSGApp() || Config.isNFLApp() ||
                Config.isMLSApp() || "MLS".equalsIgnoreCase(ycUrl.getQueryParameter("league")) || "NFL".equalsIgnoreCase(ycUrl.getQueryParameter("league"))) {

            intent = new Intent(context, GameStatsTabActivity.class);
            intent.putExtra("Game stats tab activity extra game id", id);
            intent.putExtra("Game stats tab activity extra selected type", 0);
        } else {
            // Reached only when no flag, app check or league parameter matched.
            intent = new Intent(context, BoxScoreActivity.class);
            intent.putExtra("Gametracker activity extra game id", id);
        }

        return intent;
    }

}
